package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

/**
 * Describes a JSP page as an appropriate target for analysis.
 */
public class JSPExpressionAnalysisTargetType extends AnalysisTargetType {

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType#addAnalysisTargets(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet, java.lang.Object)
     */
    public void addAnalysisTargets(AnalysisTargetSet targetSet, Object object) {
        // Adds one expression target per matching file on every call.
        if (isJSPFile(object)) {
            targetSet.add(new JSPExpressionAnalysisTarget(this, (IFile) object));
        }
    }

    /**
     * @return <code>true</code> if the specified object is a JSP file,
     * and <code>false</code> otherwise.
     */
    protected static boolean isJSPFile(Object resource) {
        if (resource instanceof IFile) {
            String extension = ((IFile) resource).getFileExtension();
            if (extension == null) return false;
            // Only jsp and jspf are accepted; jspx is excluded. The scriptlet and declaration
            // types inherit this same check.
            if (extension.equals("jsp") || extension.equals("jspf")) return true;
        }
        return false;
    }
}
