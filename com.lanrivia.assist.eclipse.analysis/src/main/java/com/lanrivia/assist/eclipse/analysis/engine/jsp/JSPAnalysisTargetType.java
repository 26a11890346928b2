package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

/**
 * Describes a JSP page as an appropriate target for analysis.
 */
public class JSPAnalysisTargetType extends AnalysisTargetType {
    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType#addAnalysisTargets(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet, java.lang.Object)
     */
    public void addAnalysisTargets(AnalysisTargetSet targetSet, Object object) {
        if (isJSPFile(object)) {
            targetSet.add(new JSPAnalysisTarget(this, (IFile) object));
        }
    }

    /**
     * @return <code>true</code> if the specified object is a JSP file,
     * and <code>false</code> otherwise.
     */
    protected static boolean isJSPFile(Object resource) {
        if (resource instanceof IFile) {
            String extension = ((IFile) resource).getFileExtension();
            // A file with no extension is never a JSP file.
            if (extension == null) return false;
            // The comparison is exact and case-sensitive, so "Page.JSP" is not matched. Unlike the
            // expression type, this check accepts jspx.
            if (extension.equals("jsp") || extension.equals("jspf") || extension.equals("jspx")) return true;
        }
        return false;
    }
}
