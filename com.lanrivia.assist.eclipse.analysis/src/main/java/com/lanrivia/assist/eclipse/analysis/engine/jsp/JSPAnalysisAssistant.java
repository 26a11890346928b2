package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.eclipse.model.jsp.ast.AbstractJspVisitor;

/**
 * JSP page-level analysis assistants
 * must subclass this class.
 */
public abstract class JSPAnalysisAssistant
    extends AbstractJspVisitor
    implements AnalysisAssistant
{
    /**
     * The context in which this assistant is operating,
     * not <code>null</code>.
     */
    protected AnalysisContext context;

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#getContext()
     */
    public AnalysisContext getContext() {
        // Returns the last context given to setContext; no default is created here.
        return context;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant#setContext(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void setContext(AnalysisContext newContext) {
        // Each call replaces the stored context. Subclasses read it through the protected field,
        // which holds whatever was passed here, null included.
        this.context = newContext;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisCoordinator#analysisEnded()
     */
    public void analysisEnded() {
        // this default implementation does nothing
    }
}
