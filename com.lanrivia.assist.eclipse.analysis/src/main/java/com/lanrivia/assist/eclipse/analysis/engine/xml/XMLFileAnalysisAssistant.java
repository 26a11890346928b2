/*
 * Base for XML helpers that the coordinator calls on each node before the analyzers in visit and
 * after them in endVisit. It keeps the analysis context and does nothing at the end of analysis
 * unless a subclass overrides analysisEnded.
 */
package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.jlib.xml.AbstractXMLVisitor;

public abstract class XMLFileAnalysisAssistant extends AbstractXMLVisitor implements AnalysisAssistant {
    /**
     * Null until setContext is called.
     */
    protected AnalysisContext context;

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#getContext()
     */
    public AnalysisContext getContext() {
        return context;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#setContext(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void setContext(AnalysisContext newContext) {
        context = newContext;
    }

    public void analysisEnded() {
        // There is no default action that should be taken here.
    }
}
