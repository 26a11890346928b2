/*
 * Concrete XML file analyzer with no behavior of its own beyond XMLFileAnalyzer;
 * XMLFileAnalysisTarget returns it from createNullAnalyzer.
 */
package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

public class NullXMLFileAnalyzer extends XMLFileAnalyzer {
    public NullXMLFileAnalyzer(AnalysisContext newContext, AnalysisItem creator) {
        super(newContext, creator);
    }
}
