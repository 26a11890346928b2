package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.core.model.propertyfile.AbstractPropertyFileVisitor;

/**
 * Base class for all PropertFile analysis assistant.
 * 
 */
public abstract class PropertyFileAnalysisAssistant extends AbstractPropertyFileVisitor implements AnalysisAssistant {

   /**
    * No constructor sets this, so it stays null until setContext is called; subclasses must not
    * read it before then.
    */
   protected AnalysisContext context;

   /**
    * Returns the analysis context for the receiver.
    */
   public AnalysisContext getContext() {
      return context;
   }

   /**
    * Set the analysis context for the receiver.
    */
   public void setContext(AnalysisContext newContext) {
      // A later call replaces the context for every visit that follows.
      context = newContext;
   }

   /**
    * Perform any cleanup necessary on a completed analysis.
    */
   public void analysisEnded() {
      // subclasses should overwrite as necessary.
   }
}
