/*
 * Adds a declaration target for each file that the inherited isJSPFile check accepts.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;

import org.eclipse.core.resources.IFile;

/**
 * Describes a JSP page as an appropriate target for analysis.
 */
public class JSPDeclarationAnalysisTargetType extends JSPScriptletAnalysisTargetType {

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType#addAnalysisTargets(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet, java.lang.Object)
     */
    public void addAnalysisTargets(AnalysisTargetSet targetSet, Object object) {
        // This resolves to the check in JSPExpressionAnalysisTargetType, where only the exact
        // extensions jsp and jspf pass, so jspx files and null add nothing.
        if (isJSPFile(object)) {
            targetSet.add(new JSPDeclarationAnalysisTarget(this, (IFile) object));
        }
    }

}
