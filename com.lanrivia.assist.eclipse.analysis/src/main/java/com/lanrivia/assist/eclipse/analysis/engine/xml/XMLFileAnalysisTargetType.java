package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

/**
 * Identifies XML files as analysis targets.
  */
public class XMLFileAnalysisTargetType extends AnalysisTargetType {
    /**
     * Adds the given resource to the target list if the XML visitor can understand it.
     *
     * @param object the object to consider
     */
    public void addAnalysisTargets(AnalysisTargetSet targets, Object object) {
        // Objects that are not files, and files with other extensions, are ignored.
        if (isXMLFile(object)) {
            targets.add(new XMLFileAnalysisTarget(this, (IFile) object));
        }
    }
    
    protected static boolean isXMLFile(Object object) {
        if (object instanceof IFile) {
            // Null when the file has no extension. The comparison is case-sensitive, so "XML" does
            // not match.
            String fileext = ((IFile) object).getFileExtension();
            if (fileext == null) {
                return false;
            } else return fileext.equals("xml") || fileext.equals("xmi") || fileext.equals("xsd")
                    || fileext.equals("wsdl") || fileext.equals("wsdd") || fileext.equals("spring");
        } else return false;
    }
}
