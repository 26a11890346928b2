/*
 * Base for analyzers of XML files. It keeps the context and the analysis item it was built with
 * and exposes both. The coordinator feeds it visit and endVisit calls for each node and names it
 * in the context as the current analyzer during each call.
 */
package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;

public abstract class XMLFileAnalyzer extends AbstractXMLVisitor implements Analyzer {
    protected AnalysisContext context;
    protected AnalysisItem item;

    /**
     * Default initialization.
     */
    public XMLFileAnalyzer(AnalysisContext newContext, AnalysisItem creator) {
        context = newContext;
        item = creator;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer#getContext()
     */
    public AnalysisContext getContext() {
        return context;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer#getAnalysisItem()
     */
    public AnalysisItem getAnalysisItem() {
        return item;
    }

    /**
     * Empty here, so a subclass that needs no end step can leave it as is.
     */
    public void analysisEnded() {
        // There is no default action that should be taken here.
    }
}
