/*
 * A test sequence made of such item sets, placed in a numbered file and spanning source lines. The
 * constructor caches the span from the first item's start line to the last item's end line, and
 * the line-based checks read only that span and the file number. mergeWith joins sequences,
 * subsequence slices them through getItemSet, and cutOff trims two overlapping sequences to their
 * shared lines through cutOffLines.
 */
package com.lanrivia.cpminer.algorithm;

import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.clospan.internal.results.EnlargedSequence;
import com.lanrivia.cpminer.database.CPMinerItemSet;
import com.lanrivia.cpminer.database.CPMinerSequence;

/**
 * Class which represents sequence for testing Algorithm Clospan. 
 * This class lets to many other tests:
 *  - Does sequence contain same lines? 
 *  - how much lines between  two sequences?
 */
public class TestCPMinerSequence extends CPMinerSequence implements EnlargedSequence {
   
   /**
    * The gap adds up when sequences are merged, and depth grows by one on each merge.
    */
   private int gap;
   private int depth;
   
   /**
    * Set to the source sequence by subsequence and to null by mergeWith.
    */
   private CPMinerSequence parent;
   private TestCPMinerItemSet[] itemSets;
   private int startLine;
   private int endLine;
   private int fileNumber;
   /**
    * itemSets must be non-empty, with lines in its first and last sets. startLine and endLine are
    * fixed here and reset by cutOffLines; other later changes to itemSets do not update them.
    */
   public TestCPMinerSequence(int depth, TestCPMinerItemSet[] itemSets, int gap, 
                                          CPMinerSequence parent, int fileNumber) {
      this.depth  = depth;
      this.itemSets = itemSets;
      this.gap = gap;
      this.parent = parent;
      this.startLine = itemSets[0].getStartLines()[0];
      int[] endLines = itemSets[itemSets.length - 1].getEndLines();
      this.endLine = endLines[endLines.length - 1];
      this.fileNumber = fileNumber;
   }
   
   public CPMinerItemSet[] getCPMinerItemSets() {
      return itemSets;
   }

   public int getDepth() {
      return depth;
   }

   public int getGap() {
      return gap;
   }

   public Sequence getParent() {
      return parent;
   }

   public boolean canBeMergedWith(CPMinerSequence sequence) {
      if (sequence instanceof TestCPMinerSequence) {
         TestCPMinerSequence tSequence = (TestCPMinerSequence) sequence;
         // Adjacent means the same file, with this sequence ending on the line just before the
         // other starts: an endLine of 10 merges with a start of 11 but not with a start of 12.
         if ((fileNumber == tSequence.getFileNumber()) && 
             (endLine == tSequence.getStartLine() - 1)) { 
            return true;
         }
      }
      return false;
   }

   /**
    * Returns a signed distance. In the same file, an end at 10 against a start at 15 gives -5, a
    * start at 20 against an end at 12 gives 8, and any shared line gives 0, which
    * pruneOverlappedSegments takes as overlap. Different files give ten times the difference in
    * file number, e.g. file 3 against file 1 gives 20.
    */
   public int compare(CPMinerSequence sequence) {
      if (sequence instanceof TestCPMinerSequence) { 
         TestCPMinerSequence tSequence = (TestCPMinerSequence) sequence;
         if (fileNumber == tSequence.getFileNumber()) {          
            int tStart = tSequence.getStartLine();
            if (endLine < tStart) {
               return endLine - tStart;
            } else {
               int tEnd = tSequence.getEndLine();
               if (startLine > tEnd) {
                  return startLine - tEnd;
               } else { 
                  return 0;
               }
            }
         } else {
            return (fileNumber - tSequence.getFileNumber()) * 10;
         }
      } else {
         throw new IllegalArgumentException(
                       "Method defined only for TestCPMinerSequence class");
      }
   }

   public CPMinerSequence mergeWith(CPMinerSequence cpSequence)  
                          throws IllegalArgumentException {
      if (!(cpSequence instanceof TestCPMinerSequence)) throw new IllegalArgumentException("");
      TestCPMinerSequence sequence = (TestCPMinerSequence) cpSequence;
	  TestCPMinerItemSet[] newItemSets = 
	              new TestCPMinerItemSet[getCPMinerItemSets().length + cpSequence.getCPMinerItemSets().length];
      // Sequences from different files cannot be joined, so the result is null.
      if (fileNumber != sequence.getFileNumber()) {
      	 return null;
      }
         // This sequence's sets come first, then the argument's, and the set objects are shared;
         // the constructor then works out the span from the joined ends.
         int length = getCPMinerItemSets().length;
         for (int i = 0; i < length; i++) {
            newItemSets[i] = itemSets[i];
         } 
         for (int i = 0; i < sequence.getCPMinerItemSets().length; i++) {
            newItemSets[i + length] = (TestCPMinerItemSet) sequence.getCPMinerItemSets()[i];
         } 
            
         return new TestCPMinerSequence(depth + 1, newItemSets, 
                                        getGap() + sequence.getGap(), null, fileNumber);
   }

   /**
    * Both positions are inclusive. From (0,2) to (2,1) keeps items 2 onward of set 0, all of set 1
    * as the same object, and items 0 and 1 of set 2. The result has the same depth, a gap of 0 and
    * this sequence as its parent.
    */
   public Sequence subsequence(int startItemSet, int startItem, 
                                    int endItemSet, int endItem) {
	   	  TestCPMinerItemSet[] newItemSets = new TestCPMinerItemSet[endItemSet - startItemSet + 1];
	      if (startItemSet != endItemSet) {
	         newItemSets[0] =  getItemSet(startItemSet, startItem,	
	        		getCPMinerItemSets()[startItemSet].getItems().length - startItem);      
	         newItemSets[newItemSets.length - 1] = getItemSet(endItemSet, 0, endItem + 1);
	         for (int i = startItemSet + 1; i < endItemSet; i++) {
	        	newItemSets[i - startItemSet] = (TestCPMinerItemSet) getCPMinerItemSets()[i];
	         }
	      } else {
	         newItemSets[0] = getItemSet(startItemSet, startItem, endItem - startItem + 1);
	      }
	      return new TestCPMinerSequence(depth, newItemSets, 0, this, fileNumber);
   }

   /**
    * The closed line ranges must intersect, so 5-10 and 10-15 overlap.
    */
   public boolean overlaps(CPMinerSequence sequence) {
      if ((sequence instanceof TestCPMinerSequence) && 
          (startLine <= ((TestCPMinerSequence) sequence).getEndLine()) &&
          (endLine >= ((TestCPMinerSequence) sequence).getStartLine())) {
          return true;
      } else {
         return false;
      }
   }

   public boolean coincide(CPMinerSequence sequence) {
      if ((sequence instanceof TestCPMinerSequence) &&
          (startLine == ((TestCPMinerSequence) sequence).getStartLine()) && 
          (endLine == ((TestCPMinerSequence) sequence).getEndLine())) {
          return true;
      } else { 
          return false;
      }
   }

   /**
    * Both sequences are cut to the intersection of their spans, so 5-20 and 12-30 each become
    * 12-20.
    */
   public void cutOff(CPMinerSequence sequence) {
      if (sequence instanceof TestCPMinerSequence) {
         TestCPMinerSequence tSequence = (TestCPMinerSequence) sequence;
         int start = (startLine > tSequence.getStartLine() ? startLine : tSequence.getStartLine());
         int end = (endLine < tSequence.getEndLine() ? endLine : tSequence.getEndLine());
         cutOffLines(start, end);
         tSequence.cutOffLines(start, end);
      }
   }
   
   /**
    * Nothing changes when start is not before end, or when no item begins on line end. Items are
    * found by their start line. If no earlier item begins on start, the cut begins at the first
    * item. The new endLine is the end line of the item that begins on end.
    */
   public void cutOffLines(int start, int end) {
      int startItem = 0;
      int startItemset = 0;
      if (start >= end) {
         return;
      } 
      for (int i = 0; i < itemSets.length; i++) {
         for (int j = 0; j < itemSets[i].getStartLines().length; j++) {
            int itemStartLine = itemSets[i].getStartLines()[j];
            if (itemStartLine == start) {
               startItemset = i;
               startItem = j;
            } 
            if (itemStartLine == end) {
               int endItemset = i;
               int endItem = j;
               TestCPMinerSequence cut = (TestCPMinerSequence) subsequence(startItemset, startItem, 
                                         endItemset, endItem); 
               itemSets = cut.itemSets;
               startLine = cut.startLine;
               endLine = cut.endLine;
               return;
            } 
         }
      }
   }
   
   public int getEndLine() {
      return endLine;
   }

   public int getStartLine() {
      return startLine;
   }

   /**
    * Copies length items from position start of one set into fresh parallel arrays, but each
    * identifier row is shared with the source set.
    */
   private TestCPMinerItemSet getItemSet(int itemSetNumber, int start, int length) {
      int[] items = new int[length];
      int[] startLines = new int[length]; 
      int[] endLines = new int[length];
      for (int i = 0; i < length; i++) {
         startLines[i] = itemSets[itemSetNumber].getStartLines()[i + start];
         endLines[i] = itemSets[itemSetNumber].getEndLines()[i + start];
         items[i] = itemSets[itemSetNumber].getItems()[i + start];
      }
      String[][] identifiers = new String[length][];
      for (int i = 0; i < length; i++) {
         identifiers[i] = getCPMinerItemSets()[itemSetNumber].getIdentifiers()[i + start];
      }
      return new TestCPMinerItemSet(
                     items, identifiers, startLines, endLines);
   }
   public String toString() {
      String s = "";
      for (int i = 0; i < itemSets.length; i++) {
         s += itemSets[i].toString();
      }
      return s;
   }
   public int getFileNumber() {
      return fileNumber;
   }

   public void setGap(int gap) {
      this.gap = gap;
   }
   
   /**
    * For example, items holding 2, 1 and 3 identifiers give 6; pruneTinySegments compares this
    * count with the minimum size.
    */
   public int getCountOfTokensInSequence() {
      String[][] ids;
      int idsLengts = 0;  //lengths of all identifiers without lengths of item sets lengths
      for (int j = 0; j < getCPMinerItemSets().length; j++) {
         ids = getCPMinerItemSets()[j].getIdentifiers();
         for (int k = 0; k < ids.length; k++) {
            idsLengts += ids[k].length;
         }
      }
      return idsLengts;
   }

   public int getGroupIndex() {
      return 0;
   }
   
   /**
    * Based on the object's identity, not on its lines or content.
    */
   public int getUnicalityCode() {
      return System.identityHashCode(this);
   }


}
