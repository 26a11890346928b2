/*
 * Restricts analysis items to property file work: an item reports itself suitable only for target
 * types that are PropertyFileAnalysisTargetType and targets that are PropertyFileAnalysisTarget,
 * including their subclasses.
 */
package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

/**
 * Base class for analysis items that are appropriate for
 * analyzing property files.
 * 
 */
public abstract class PropertyFileAnalysisItem extends AbstractAnalysisItem {

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
    */
   public boolean isAppropriateFor(AnalysisTargetType targetType) {
      // instanceof is false for null, so a null target type is never appropriate.
      return targetType instanceof PropertyFileAnalysisTargetType;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
    */
   public boolean isAppropriateFor(AnalysisTarget target) {
      // Checks the target's class, not its file extension; a null target also yields false.
      return target instanceof PropertyFileAnalysisTarget;
   }
}
