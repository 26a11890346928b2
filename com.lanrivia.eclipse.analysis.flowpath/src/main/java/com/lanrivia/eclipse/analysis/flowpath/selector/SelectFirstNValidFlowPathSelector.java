package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Instances of this class select the first N valid/compilable flow paths for processing.
 */
public class SelectFirstNValidFlowPathSelector extends AbstractFlowPathSelector {

   private int numToSelect;
   private int numSelectedSoFar;
   
   private List paths;

   /**
    * Initializes a flow path selector using an array of flow paths.
    * @param paths array with all the flow paths that may be selected.
    * @param numToSelect number of paths to return
    */
   public SelectFirstNValidFlowPathSelector(FlowPath[] paths, int numToSelect) {
      super(paths);
      
      this.numToSelect = numToSelect;
      // This is a separate list beside unusedPaths. Duplicates in the array stay here as separate
      // entries.
      this.paths = new LinkedList(Arrays.asList(paths));
   }

   /* (non-Javadoc)
    * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getNextFlowPath()
    */
   public FlowPath getNextFlowPath() {
      // A count of 0 yields nothing. A negative count never matches, so paths run until the list
      // empties.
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
      // Only valid paths count, so after invalid ones more paths are offered until N valid ones
      // are found or the list empties.
      if (valid){
    	  numSelectedSoFar++;
      }
      // Only the first equal entry is removed, whatever the result.
      paths.remove(path);
   }

}
