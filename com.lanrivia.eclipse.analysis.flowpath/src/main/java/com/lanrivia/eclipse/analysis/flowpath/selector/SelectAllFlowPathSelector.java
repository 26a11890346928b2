package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

/**
 * Instances of this class select all input flow paths for processing.  It returns
 * them in the order of the passed array.
 */
public class SelectAllFlowPathSelector extends AbstractFlowPathSelector {

   /**
    * Initializes a flow path selector using an array of flow paths.
    * @param paths array with all the flow paths that may be selected.
    */
   public SelectAllFlowPathSelector(FlowPath[] paths) {
      super(paths);
   }

   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getNextFlowPath()
    */
   public FlowPath getNextFlowPath() {
      if (unusedPaths.isEmpty()) return null;
      // The LinkedHashSet keeps array order, so this is the earliest untested path. Without a
      // pathTested call, the same path is returned again.
      return (FlowPath) unusedPaths.iterator().next();
   }

   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getBestComplement()
    */
   protected FlowPath getBestComplement() {
      // Neither hook is reached, because getNextFlowPath is overridden and reads unusedPaths
      // directly.
      return null;
   }

   /* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getBestStartingPath()
	 */
	protected FlowPath getBestStartingPath() {
		return null;
	}

}
