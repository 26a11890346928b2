/*
 * Supplies the list of items that an analysis run should examine.
 */
package com.lanrivia.assist.eclipse.analysis.engine.source;

import java.util.List;

public interface AnalysisResourceList {
    public List getResources();
}
