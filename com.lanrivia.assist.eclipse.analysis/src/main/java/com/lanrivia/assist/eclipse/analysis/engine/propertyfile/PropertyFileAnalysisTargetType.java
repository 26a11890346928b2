package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

/**
 * Analysis target type for property file files.
 * 
 */
public class PropertyFileAnalysisTargetType extends AnalysisTargetType {

   /**
    * Adds the given object to the targets if it is a
    * property file.
    *
    * @param targetSet the set to which qualified targets may be added
    * @param object the object to filter
    *
    * @see PropertyFileAnalysisTarget
    * @see AnalysisTargetSet
    */
   public void addAnalysisTargets(AnalysisTargetSet targetSet, Object object) {
      // Objects that are not property files are skipped silently. A matching file gets a fresh
      // target on every call.
      if (isPropertyFile(object)) {
         targetSet.add(new PropertyFileAnalysisTarget(this, (IFile) object));
      }
   }
   
   /**
    * Only an IFile whose extension is exactly "properties" matches; the comparison is
    * case-sensitive, so "PROPERTIES" is rejected. A file with no extension has a null extension
    * and is rejected.
    */
   protected static boolean isPropertyFile(Object resource) { 
      if (resource instanceof IFile) {
         String extension = ((IFile) resource).getFileExtension();
         if (extension == null)
            return false;
         if (extension.equals("properties"))
            return true;
      }
   return false;
  }

}
