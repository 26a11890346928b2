package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.propertyfile.AbstractPropertyFileVisitor;

/**
 * Base class for property file analyzers.
 * 
 */
public abstract class PropertyFileAnalyzer extends AbstractPropertyFileVisitor implements Analyzer {
   
   /**
    * Both fields are fixed at construction and have no setter. Assistants differ, receiving their
    * context later through setContext.
    */
   protected AnalysisContext context;
   protected AnalysisItem item;
   
   /**
    * Create an analyzer associated with the given context and item.
    */
   public PropertyFileAnalyzer(AnalysisContext context, AnalysisItem item) {  
      // The coordinator marks this analyzer as current on the context only while one of its
      // callbacks is running.
      this.context = context;
      this.item = item;
   }
        
   /**
    * Returns the context in which the receiver will execute
    * an analysis.
    */
   public AnalysisContext getContext() {
      return context;
   }
   
   /**
    * Returns the analysis item associated with the receiver.
    */
   public AnalysisItem getAnalysisItem() {
      return item;
   }

   /**
    * Perform any cleanup necessary at the end of an
    * analysis.
    */
   public void analysisEnded() {
      // subclasses should override as necessary
   }

}
