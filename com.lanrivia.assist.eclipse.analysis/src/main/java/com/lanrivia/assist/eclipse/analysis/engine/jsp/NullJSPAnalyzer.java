/*
 * Declares no visit methods of its own and keeps only the context, the item and the empty
 * analysisEnded that JSPAnalyzer provides.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * Analyzer that implements no analysis.
 */
public class NullJSPAnalyzer
    extends JSPAnalyzer
{
    public NullJSPAnalyzer(AnalysisContext context, AnalysisItem item) {
        super(context, item);
    }
}
