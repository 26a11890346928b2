/*
 * Wraps a workspace file as an analysis target. It names the target by the file's full workspace
 * path, exposes the file as its resource, reads its content into a string and runs analysis by
 * giving the file to a new PropertyFileAnalysisCoordinator built over the context.
 * createNullAnalyzer supplies a NullPropertyFileAnalyzer for a given context and item.
 */
package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.PropertyFileInfo;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;
import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Represents an analysis target that refers to a property file file.
 * 
 */
public class PropertyFileAnalysisTarget extends AnalysisTarget {

   /**
    * Set only in the constructor and used by every method of this class.
    */
   protected IFile propertyFile;

   /**
    * Create a new qualified target from the
    * specified type and property file.
    */
   public PropertyFileAnalysisTarget(AnalysisTargetType type, IFile propertyFile) {
      super(type);
      this.propertyFile = propertyFile;
   }

   /**
    * Returns the name of the property file that is the target
    * of analysis.
    */
   public String getName() {
      // The workspace-relative full path, for example "/proj/conf/app.properties".
      return propertyFile.getFullPath().toString();
   }
   
   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getResource()
    */
   public IResource getResource() {
      return propertyFile;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getContents()
    */
   public String getContents() {
      // Bytes are read one at a time and each is cast directly to a char, so no charset decoding
      // takes place: a byte 0xE9 becomes char 233, and a multi-byte UTF-8 character becomes
      // several chars. An IOException or CoreException yields null instead of partial text. The
      // stream is closed in finally, and close errors are ignored.
      InputStream input = null;
      try {
         input = propertyFile.getContents();
         StringBuffer buffer = new StringBuffer();
         for (int nextChar = input.read(); nextChar >= 0; nextChar = input.read()) {
            buffer.append((char) nextChar);
         }
         return buffer.toString();
      } catch (IOException ioException) {
         return null;
      } catch (CoreException coreException) {
         return null;
      } finally {
         if (input != null) {
            try {
               input.close();
            } catch(IOException ignore) {
               // ignore exception
            }
         }
      }
   }
   
   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#createNullAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext, com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem)
    */
   public Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem item) {
      return new NullPropertyFileAnalyzer(context, item);
   }
   
   /**
    * Perform the analysis indicated by context on this target.
    */
   public void analyzeUsing(AnalysisContext context) throws Exception {
      // A new coordinator on each call reads the context's lists as they are at that moment.
      PropertyFileAnalysisCoordinator coordinator = new PropertyFileAnalysisCoordinator(context);
      coordinator.analyze(propertyFile);
   }
   
   protected ResourceInfo createResourceInfo() {
      try {
         // Any failure opening the contents or building the info is logged with the file's local
         // location, and the superclass result is then returned.
         return new PropertyFileInfo(propertyFile.getContents());
      } catch (Exception exception) {
         Logger.log(
            "Could not access resource information for " + propertyFile.getLocation().toString(),
            exception
         );
      }
      return super.createResourceInfo();
   }
}
