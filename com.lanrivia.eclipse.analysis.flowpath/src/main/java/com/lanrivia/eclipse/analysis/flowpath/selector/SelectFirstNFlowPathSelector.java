package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Instances of this class select the first N flow paths for processing.
 */
public class SelectFirstNFlowPathSelector extends AbstractFlowPathSelector {

   private int numToSelect;
   private int numSelectedSoFar;
   
   private List paths;

   /**
    * Initializes a flow path selector using an array of flow paths.
    * @param paths array with all the flow paths that may be selected.
    * @param numToSelect number of paths to return
    */
   public SelectFirstNFlowPathSelector(FlowPath[] paths, int numToSelect) {
      super(paths);
      
      // A count of 0 yields no paths. A negative count never equals the running total, so every
      // path is offered.
      this.numToSelect = numToSelect;
      // A separate list is kept beside unusedPaths. Duplicates in the array stay here as separate
      // entries, while the set collapses them.
      this.paths = new LinkedList(Arrays.asList(paths));
   }

   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getNextFlowPath()
    */
   public FlowPath getNextFlowPath() {
      // Without a pathTested call, the same head entry is returned again.
      if (paths.isEmpty() || (numSelectedSoFar == numToSelect)) return null;
      return (FlowPath) paths.iterator().next();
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
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#pathTested(com.lanrivia.eclipse.analysis.flowpath.core.FlowPath, boolean)
    */
   public void pathTested(FlowPath path, boolean valid) {
      super.pathTested(path, valid);
      // Every tested path counts toward the limit, whether valid or not.
      numSelectedSoFar++;
      // Only the first equal entry is removed.
      paths.remove(path);
   }

}
