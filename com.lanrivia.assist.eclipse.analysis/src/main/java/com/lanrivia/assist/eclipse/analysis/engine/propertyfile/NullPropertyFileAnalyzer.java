package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * This is the default analyzer for analysis targets of type
 * PropertyFileAnalysisTarget.
 * 
 * @see PropertyFileAnalysisTarget
 */
public class NullPropertyFileAnalyzer extends PropertyFileAnalyzer {

   /**
    * Create a new instance of this analyzer for the specified context and
    * item.
    */
   public NullPropertyFileAnalyzer(AnalysisContext context, AnalysisItem item) {
      // Overrides no visit method, so it adds nothing beyond the behavior inherited from
      // PropertyFileAnalyzer and its visitor base class.
      super(context, item);
   }
}
