/*
 * Targets the Java declarations of a JSP page. It inherits the file handling and the
 * compilation-unit null analyzer from the expression target and changes only which coordinator
 * runs.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

/**
 * The JSP declarations of a JSP page.
 */
public class JSPDeclarationAnalysisTarget
    extends JSPScriptletAnalysisTarget
{

    /**
     * Initializes the JSP page.
     */
    public JSPDeclarationAnalysisTarget(AnalysisTargetType type, IFile jspFile) {
        super(type, jspFile);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#analyzeUsing(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void analyzeUsing(AnalysisContext context) throws Exception {
        // The declaration coordinator parses each declaration block into body declarations and
        // visits them in order.
        JSPDeclarationAnalysisCoordinator coordinator = new JSPDeclarationAnalysisCoordinator(context);
        coordinator.analyze(jspFile);
    }
}
