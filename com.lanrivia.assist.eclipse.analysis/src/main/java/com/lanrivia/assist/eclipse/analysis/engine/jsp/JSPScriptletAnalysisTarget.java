/*
 * Targets the Java scriptlets of a JSP page and reuses the expression target's file handling and
 * null analyzer. JSPDeclarationAnalysisTarget in turn extends this class.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

/**
 * The JSP scriptlets of a JSP page.
 */
public class JSPScriptletAnalysisTarget
    extends JSPExpressionAnalysisTarget
{

    /**
     * Initializes the JSP page.
     */
    public JSPScriptletAnalysisTarget(AnalysisTargetType type, IFile jspFile) {
        super(type, jspFile);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#analyzeUsing(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void analyzeUsing(AnalysisContext context) throws Exception {
        // The scriptlet coordinator parses the text of each scriptlet into statements at its start
        // offset and visits each one in order.
        JSPScriptletAnalysisCoordinator coordinator = new JSPScriptletAnalysisCoordinator(context);
        coordinator.analyze(jspFile);
    }
}
