package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

/**
 * Instances of this class select no flow paths for processing.
 */
public class SelectNoneFlowPathSelector extends AbstractFlowPathSelector {

   /**
    * Initializes a flow path selector using an array of flow paths.
    * @param paths array with all the flow paths that may be selected.
    */
   public SelectNoneFlowPathSelector(FlowPath[] paths) {
      super(paths);
   }

   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getBestComplement()
    */
   protected FlowPath getBestComplement() {
      return null;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getBestStartingPath()
    */
   protected FlowPath getBestStartingPath() {
      return null;
   }
   
   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getNextFlowPath()
    */
   public FlowPath getNextFlowPath() {
      // Always returns null, so no path is ever offered. The constructor still builds the base
      // sets from the array, which must not be null.
      return null;
   }

}
