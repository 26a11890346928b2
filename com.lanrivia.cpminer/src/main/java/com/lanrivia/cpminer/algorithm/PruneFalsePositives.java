package com.lanrivia.cpminer.algorithm;

import com.lanrivia.clospan.internal.results.ClospanSequenceGroup;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.cpminer.core.CPMinerParameters;
import com.lanrivia.cpminer.database.CPMinerSequence;

import java.util.Arrays;

/**
 * Finds false positives among segment groups and deletes them.
 */
public class PruneFalsePositives {

   /**
    * Checks segment group on non-mappability. Neighbouring sequences whose identifier
    * conflict ratio is greater than {@code conflictRatio} (or which can't be mapped at all)
    * are removed from the group.
    * @param group segment group which will be checked
    * @param conflictRatio maximal allowed conflict ratio
    * @return pruned segment group
    */
   private static SequenceGroup pruneUnmappableSegment(SequenceGroup group, double conflictRatio) {
      // One flag per sequence, all kept at first; a sequence is dropped when any pair it belongs
      // to fails.
      boolean[] positives = new boolean[group.getSupport()];
      Arrays.fill(positives, true);
      boolean exchange = false;
      
      // Compares only neighbours (i, i+1). Each pair that maps is checked twice, once with each
      // sequence taken as the original.
      for (int i = 0; i < group.getSupport() - 1; i++) {
         CPMinerSequence sequence1 = (CPMinerSequence) group.getSequences()[i].getSequence();
         CPMinerSequence sequence2 = (CPMinerSequence) group.getSequences()[i + 1].getSequence();
         IdentifierMappingElement[][] elements;  //Matrix of mapping elements.
         // On the first pass (exchange false) sequence i+1 is the original. The second pass swaps
         // the roles, because the mapping of names is counted from the original's side.
         if (exchange) {
            elements = findMappingElements(sequence1, sequence2);
         } else {
            elements = findMappingElements(sequence2, sequence1);
         }
         if (elements != null) {  //If mapping element exists
            double segmentConflictRation = 0;
            double generalTotal = 0;
            // A row is one original name: column 0 counts its occurrences and the rest count each
            // new name it became. Conflicts are the occurrences not going to the most frequent new
            // name.
            for (int k = 0; k < elements.length; k++) {
               int total = elements[k][0].getCount();
               int maxChange = 0;
               for (int l = 1; l < elements[k].length; l++) {
                  if (maxChange < elements[k][l].getCount()) {
                     maxChange = elements[k][l].getCount();
                  }
               }
               //Calculate conflict ration
               segmentConflictRation += total - maxChange;
               generalTotal += total;
            }
            // Example: "a" seen 4 times, renamed to "x" 3 times and "y" once, gives 1 conflict out
            // of 4, so a ratio of 0.25. With no identifiers at all this is 0/0, NaN, which never
            // compares greater, so the pair passes.
            segmentConflictRation /= generalTotal;
            if (segmentConflictRation > conflictRatio) {
               //The segment has too big conflict ration so we delete it
               positives[i] = false;
               positives[i + 1] = false;
               exchange = false;
               i++;
            } else {
               // A passing pair is retried in reverse before moving on; i-- cancels the loop
               // increment.
               if (!exchange) {
                  exchange = true;
                  i--;  //check the same pair in the other direction
               } else {
                  exchange = false;
               }
            }
         } else {
            // A pair that cannot be mapped drops both sequences. The extra i++ skips the pair
            // (i+1, i+2), since i+1 is already dropped.
            positives[i] = false;
            positives[i + 1] = false;
            exchange = false;
            i++;
         }
      }
      //copy the rest of group to the new group, this group will be returned
      int positiveSequenceNumber = 0;
      // Two passes, count then copy, so the result array is sized exactly and keeps the original
      // order.
      for (int i = 0; i < group.getSupport(); i++) {
         if (positives[i]) {
            positiveSequenceNumber++;
         }
      }
      ResultSequence[] newSequences = new ResultSequence[positiveSequenceNumber];
      int j = 0;
      for (int i = 0; i < group.getSupport(); i++) {
         if (positives[i]) {
            newSequences[j++] = group.getSequences()[i];
         }
      }
      return new ClospanSequenceGroup(newSequences);
   }
   
   /**
    *  Removes segments that are too tiny. Two groups of segments are removed: one has segments with
    *  the counting of tokens less then minimum of size, another has less sequences then minimum of support.
    * 
    * @param segmentGroups segment groups which will be checked.
    * @param minSize minimal size of segment.
    * @param minSupport minimal support of segment.
    * @param monitor progress monitor
    * @return The result pruned array of segment groups.
    */
   public static SequenceGroup[] pruneTinySegments(SequenceGroup[] segmentGroups, 
			     int minSize, int minSupport, CloSpanProgressMonitor monitor) {
      
      //Get the number of new segment groups.
      int newGroupsSize = 0;
      // Both passes must use the same test, or the count and the copy disagree in size. On cancel
      // an empty array is returned, never a partial one.
      for (int i = 0; i < segmentGroups.length; i++) {
    	 if (monitor.isCanceled()) return new SequenceGroup[0];
         // Empty groups must be skipped before getSequences()[0] is read.
         if (segmentGroups[i].getSupport() == 0) {
            //skip empty groups
            continue;
         }
         // Only the first sequence of a group is measured for size.
         CPMinerSequence sequence = (CPMinerSequence) segmentGroups[i].getSequences()[0].getSequence();
         if ((segmentGroups[i].getSupport() >= minSupport) &&
             (sequence.getCountOfTokensInSequence() >= minSize)) {
            newGroupsSize++;
         }
      }
      SequenceGroup[] newGroups = new SequenceGroup[newGroupsSize];
      int index = 0;
      for (int i = 0; i < segmentGroups.length; i++) {
    	 if (monitor.isCanceled()) return new SequenceGroup[0];
         if (segmentGroups[i].getSupport() == 0) {
            //skip empty groups
            continue;
         }
         CPMinerSequence sequence = (CPMinerSequence) segmentGroups[i].getSequences()[0].getSequence();
         if ((segmentGroups[i].getSupport() >= minSupport) &&
             (sequence.getCountOfTokensInSequence() >= minSize)) {
            newGroups[index++] = segmentGroups[i];
         }
      }
      
      return newGroups;
   }
   
   /**
    * Remove unmappable segments from segment groups to comply the interestingness criteria.
    * 
    * @param segmentGroups segment groups which will be checked.
    * @param conflictRatio maximal allowed conflict ratio
    * @param monitor progress monitor
    */   
   public static void pruneUnmappableSegments(SequenceGroup[] segmentGroups, double conflictRatio, 
                                              CloSpanProgressMonitor monitor) {
      // Groups are replaced in place. After a cancel, the groups from i onward are left unpruned.
      for (int i = 0; i < segmentGroups.length; i++) {
    	 if (monitor.isCanceled()) return;
         segmentGroups[i] = pruneUnmappableSegment(segmentGroups[i], conflictRatio);
      }
   }
   
   /**
    * Returns a matrix of mapping elements {@link IdentifierMappingElement} between 
    * {@code originalSequence} and {@code copyPastedSequence}. Rows list original names, 
    * columns - new names. The first column fill out original names. 
    * 
    * @param originalSequence original segment.
    * @param copyPastedSequence copy-pasted segment.
    * @return matrix of mapping elements {@link IdentifierMappingElement}. If {@code originalSequence}
    *         and {@code copyPastedSequence} could not be mapped then method returns null. 
    */
   public static IdentifierMappingElement[][] findMappingElements(
                                         CPMinerSequence originalSequence, CPMinerSequence copyPastedSequence) {
      // Mapping is position by position, so item set count, item count per set and identifier
      // count per item must all match; any difference returns null.
      if (originalSequence.getCPMinerItemSets().length != copyPastedSequence.getCPMinerItemSets().length) {
         //sequences are non-mapped because of different length
         return null;
      }
      // The total identifier count bounds both the number of distinct original names (rows) and
      // the number of distinct new names in one row.
      int maxIdentifiersNumber = 0;
      //calculating max number of mapping elements
      for (int j = 0; j < originalSequence.getCPMinerItemSets().length; j++) {
         String identifiers[][] = originalSequence.getCPMinerItemSets()[j].getIdentifiers();
         for (int k = 0; k < identifiers.length; k++) {
            maxIdentifiersNumber += identifiers[k].length;
         }
      }
      IdentifierMappingElement[][] elements = new IdentifierMappingElement[maxIdentifiersNumber][];
      int maxRowNumber = 0;
      int[] maxLengthNumber = new int[maxIdentifiersNumber];
      // Column 0 of every row holds the original name, so new names start at column 1.
      Arrays.fill(maxLengthNumber, 1);
      for (int j = 0; j < originalSequence.getCPMinerItemSets().length; j++) {
         String firstIdentifiers[][] = originalSequence.getCPMinerItemSets()[j].getIdentifiers();
         String secondIdentifiers[][] = copyPastedSequence.getCPMinerItemSets()[j].getIdentifiers();
         int idsLength = firstIdentifiers.length;
         if (idsLength != secondIdentifiers.length) {
            //sequences are non-mapped because of different number of items in the item set
            return null;
         } 
         for (int k = 0; k < idsLength; k++) {
            if (firstIdentifiers[k].length != secondIdentifiers[k].length) {
               //sequences are non-mapped because of different number of identifiers in the same item
               return null;
            }
            for (int l = 0; l < firstIdentifiers[k].length; l++) {
               //searching fo the same original name
               int id = 0;
               // Linear search over the rows found so far; rows are created in order of first
               // appearance.
               while (id < maxRowNumber && !elements[id][0].getName().equals(firstIdentifiers[k][l])) {
                  id++;
               }
               if (id == maxRowNumber) {
                  //haven't find the original name
                  elements[id] = new IdentifierMappingElement[maxIdentifiersNumber + 1];
                  elements[id][0] = new IdentifierMappingElement(firstIdentifiers[k][l]);
                  elements[id][0].increaseCount(originalSequence.getCPMinerItemSets()[j], k, l);
                  maxRowNumber++;
               } else {
                  elements[id][0].increaseCount(originalSequence.getCPMinerItemSets()[j], k, l);
               }
               //searching fo the same mapped new name
               int len = 1;
               // Example, with one increaseCount per occurrence: original [a, b, a] against copy
               // [x, y, z] gives rows a: a(2), x(1), z(1) and b: b(1), y(1).
               while (len < maxLengthNumber[id] && !elements[id][len].getName().equals(secondIdentifiers[k][l])) {
                  len++;
               }
               if (len == maxLengthNumber[id]) {
                  //haven't find the new name
                  elements[id][len] = new IdentifierMappingElement(secondIdentifiers[k][l]);
                  elements[id][len].increaseCount(copyPastedSequence.getCPMinerItemSets()[j], k, l);
                  maxLengthNumber[id]++;
               } else {
                  elements[id][len].increaseCount(copyPastedSequence.getCPMinerItemSets()[j], k, l);
               }
            }
         }
      }
      // Trims the oversized working matrix to the rows and columns actually filled.
      IdentifierMappingElement[][] newElements = new IdentifierMappingElement[maxRowNumber][];
      for (int i = 0; i < maxRowNumber; i++) {
         newElements[i] = new IdentifierMappingElement[maxLengthNumber[i]];
         for (int j = 0; j < maxLengthNumber[i]; j++) {
             newElements[i][j] = elements[i][j];
         }
      } 
      return newElements;
   }
   /**
	* Removed overlapped segments from segment groups.
	* 
	* @param segmentGroups segment groups which will be checked.
	* @param monitor progress monitor
	* @return pruned result segment groups.
	*/
   public static SequenceGroup[] pruneOverlappedSegments(SequenceGroup[] segmentGroups, 
                                                         					  CloSpanProgressMonitor monitor) {
      // Flags one entry per group. Two groups are dropped together as soon as any of their
      // sequences compare as 0.
      boolean[] positivies = new boolean[segmentGroups.length];
      Arrays.fill(positivies, true);
      for (int i = 0; i < segmentGroups.length - 1; i++) {
    	 if (monitor.isCanceled()) return new SequenceGroup[0];
         // Groups already dropped are not compared again.
         if (!positivies[i]) continue;
         for (int j = i + 1; j < segmentGroups.length; j++) {
            if (!positivies[j]) continue;
            for (int fGroup = 0; fGroup < segmentGroups[i].getSupport(); fGroup++) {
               for (int sGroup = 0; sGroup < segmentGroups[j].getSupport(); sGroup++) {
                  CPMinerSequence fSequence = (CPMinerSequence) segmentGroups[i].getSequences()[fGroup].getSequence();
                  CPMinerSequence sSequence = (CPMinerSequence) segmentGroups[j].getSequences()[sGroup].getSequence();
                  if (fSequence.compare(sSequence) == 0) {
                     //found overlapping segments
                     positivies[i] = false;
                     positivies[j] = false;
                     // Only leaves the inner loop; the other sequences of group i are still
                     // compared against group j.
                     break;
                  }
               }
            }
         }
      }
      //copy result to new array
      int newGroupSizeCount = 0;
      for (int j = 0; j < positivies.length; j++) {
         if (positivies[j]) {
            newGroupSizeCount++;
         }
      }
      SequenceGroup[] newGroups = new SequenceGroup[newGroupSizeCount];
      int k = 0;
      for (int j = 0; j < positivies.length; j++) {
         if (positivies[j]) {
            newGroups[k++] = segmentGroups[j];
         }
      }
      return newGroups;
   }
   /**
    * Prune false positivies of segment groups.
    * 
    * @param segmentGroups segment groups which will be checked.
    * @param parameters params of segment groups pruning.
    * @param monitor progress monitor
    * @return pruned result segment groups.
    */   
   public static SequenceGroup[] pruneFalsePositivies(SequenceGroup[] segmentGroups, 
		   				 CPMinerParameters parameters, CloSpanProgressMonitor monitor) {
      // Order matters: groups are pruned before composing, the composed groups are checked for
      // mappability again, and the size and support limits are applied last.
      pruneUnmappableSegments(segmentGroups, parameters.getConflictRatio(), monitor);
      if (monitor.isCanceled()) return new SequenceGroup[0];
      SequenceGroup[] results = ComposeSegments.composeLargeSegments(segmentGroups, parameters.getMaxTotalGap(), monitor);
      if (monitor.isCanceled()) return new SequenceGroup[0];
      pruneUnmappableSegments(results, parameters.getConflictRatio(), monitor);
      // pruneTinySegments checks the monitor first, so a cancel during the second mappability pass
      // still ends in an empty result.
      results = pruneTinySegments(results, parameters.getMinSize(), 
                                  parameters.getMinSupport(), monitor);
      if (monitor.isCanceled()) return new SequenceGroup[0];
      return results;
   }
}
