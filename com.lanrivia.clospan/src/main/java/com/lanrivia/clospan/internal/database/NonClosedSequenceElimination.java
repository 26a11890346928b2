/*
 * Builds the final list of closed sequential patterns from the lattice search tree. eliminate
 * hands each child of the root to checkNext, which recurses depth first, skips unsaved subtrees
 * and turns each chosen node into a FinalResult. Each FinalResult pairs the node's end positions
 * with start positions found by scanning its database sequence backward. addSequence keeps the
 * results in an IntHashMap keyed by the node's sum of sequence ids, and inside a bucket keeps only
 * the containing pattern among results of equal support. When the database's overlap method is 2,
 * occurrences shared with saved children or overlapping already stored results are removed first,
 * and a pattern left below minimum support is dropped.
 */
package com.lanrivia.clospan.internal.database;

import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;

import java.util.Iterator;
import java.util.List;

/** 
 * NonClosedSequenceElimination - non closed subsequences removing
 */
public class NonClosedSequenceElimination
{
    /**
     * Adds found closed sequences to list
     * @param hashTable
     * @param sum
     * @param result
     * @return false if all positions of the result overlap with already added results
     */
    @SuppressWarnings("unchecked")
    private static boolean addSequence(IntHashMap hashTable, int sum, FinalResult result, int overlapMethod) {

        // The support is read before any cutting below, so the containment check uses the
        // pattern's full support even if some of its positions are removed.
        ClospanSequence s = result.getSequence();
        int support = s.getSupport();
        
        // Under method 2, every start position of the new result is tested against every result
        // already stored, in all buckets. An occurrence is marked when it intersects any stored
        // occurrence in the same sequence. cutResult then drops the marked occurrences and returns
        // null when all of them are marked.
        if (overlapMethod==2) {
            Iterator iterator = hashTable.values().iterator();
            Position[] startPositions = result.getStartPositions();
            boolean[] marks = new boolean[startPositions.length]; //all position must be marked
            
            while (iterator.hasNext()) {
                FinalResult[] someResults = (FinalResult[]) iterator.next();
                int resultsLength = someResults.length; 
                for (int i = 0; i < resultsLength; i++) {
                    findOverlaps(
                            result.getStartPositions(), result.getEndPositions(), 
                            someResults[i].getStartPositions(), someResults[i].getEndPositions(), 
                            marks);
                }
            }
            //deleting all marked position
            result = cutResult(marks, result); 
            if (result == null) {
                return false;
            }
        }
        
        
        // Only results whose sequences have the same id sum can be equivalent, so the containment
        // check is limited to this one bucket.
        FinalResult[] results = (FinalResult[])hashTable.get(sum);
        if (results!=null) {
            int len = results.length;
            int i=0;
            for (; i<len; i++) {
                ClospanSequence checkSequence = results[i].getSequence();
                // Containment is only decided between patterns of equal support. A pattern with a
                // different support count is kept beside the others.
                if (checkSequence.getSupport()!=support) {
                    continue;
                }
                // A stored pattern that already contains the new one absorbs it: the loop stops
                // before the end, nothing is appended, and the method still returns true.
                if (checkSequence.contain(s)) {
                    break;
                }
                // The new pattern contains the stored one, so it replaces it in the same slot.
                // Only the first such match is replaced, because of the break.
                if (s.contain(checkSequence)) {
                    results[i] = result;
                    break;
                }
            }
            // i reaches len only when no same-support stored pattern contains, or is contained by,
            // the new one. The bucket is then grown by one slot.
            if (i==len) {   //if there is no equivalent subsequence we must add new element to array
                FinalResult[] resultsCopy = new FinalResult[len+1];
                for (int j =0; j<len; j++) {    //copying elements from old array to new
                    resultsCopy[j] = results[j];
                }
                resultsCopy[len] = result;
                results = resultsCopy;  //copy an array dependencies from resultsCopy to results
            }
            // The put is repeated even after an in-place change, so the bucket's array is always
            // re-associated with the key.
            hashTable.put(sum, results);
            return true;
        }
        hashTable.put(sum, new FinalResult[]{result});
        return true;
    }
    
    /**
     * Browsing of search tree and pattern extraction
     * @param hashTable hash table with extracted patterns
     * @param node the lattice tree node
     * @param db the database
     * @return if it's frequent item node
     */
    @SuppressWarnings("unchecked")
    private static boolean checkNext(IntHashMap hashTable, LatticeNode node, Database db) {
        List children = node.getChildren();
        // A node marked as not saved was merged into another node while the frequent closed
        // candidates were built. Neither it nor anything below it is reported, and false tells a
        // method-2 parent to keep its own positions.
        if (!node.isSaved()) {
            return false;
        }
        int count = children.size();
        int support = node.getSupport();
        boolean addParent = true;
        Position[] nodePositions = node.getLocation().getPositions();
        
        // Method 2 returns from inside its own branch, so the support comparison used by the other
        // methods is never done for it.
        int overlapMethod = db.getOverlapMethod();
        
        if (overlapMethod == 2) {  
            boolean[] marks = new boolean[nodePositions.length]; //if the position marked - it's overlap with another and must be deleted

            for (int i = 0; i < count; i++) {
                // Children are processed first. Each child that was stored, or passed on to
                // addSequence, marks the parent positions lying in the same sequences. Those
                // occurrences are then counted only once, in the child.
                if (checkNext(hashTable, (LatticeNode)children.get(i), db)) {
                    deleteNotNecessaryPositions(marks, 
                            (Position[])nodePositions, 
                            (Position[])((LatticeNode)children.get(i)).getLocation().getPositions());
                }
            }
            // The parent is reported with its unmarked occurrences, and only if at least minSup of
            // them remain.
            FinalResult result = getOverlappedResult(marks, node, db);
            if (result != null) {
                return addSequence(
                        hashTable, 
                        node.getSequencesIdSum(), result, overlapMethod);
            }
            return false;
        }
        
        // Every child is visited whatever happens to the parent. The parent is suppressed when at
        // least one child has exactly the parent's support, because that longer pattern covers the
        // same sequences.
        for (int i=0; i<count; i++) { //parent node is added to the list of closed sequences only if no child has same support
            if (((LatticeNode)children.get(i)).getSupport() == support){
                addParent = false;
            }
            checkNext(hashTable, (LatticeNode)children.get(i), db);
        }
        if (addParent) {    //if parent node must be added
            Position[] positions = new Position[nodePositions.length];
            ClospanSequence cSequence = node.getCorrespondingSequence();
            for (int i = 0; i < positions.length; i++) {
                //cSequence, sequence, i - it's sequence parameters to identify sequence
                int seqienceId = nodePositions[i].getSequenceId();
                // The sequence id doubles as the index into the database's sequence list.
                Sequence sequence = (Sequence)db.getSequences().get(seqienceId);
                positions[i] = 
                    getStartPosition(
                            nodePositions[i], cSequence, sequence, seqienceId);
                
                // overlapInnerPositions returns the start and end positions trimmed together. Slot
                // 0 is the start and slot 1 is the end.
                Position[] sePosiitons = 
                    overlapInnerPositions(positions[i], nodePositions[i]);
                
                positions[i] = sePosiitons[0];
                
                // This writes the trimmed end position back into the array that the node's
                // ItemLocation returns. The node's own stored positions are therefore replaced.
                nodePositions[i] = sePosiitons[1];
            }
            
            addSequence(
                   hashTable, 
                   node.getSequencesIdSum(), 
                   new FinalResult(
                           node.getCorrespondingSequence(), 
                           positions, 
                           nodePositions), overlapMethod);
            
            // Both paths return true for methods other than 2. The return value only steers the
            // method-2 marking.
            return true;
        }
        return true;
    }

    private static FinalResult getOverlappedResult(boolean[] marks,
            LatticeNode node, Database db) {
        return getOverlappedResult(marks, 
                node.getCorrespondingSequence(), node.getLocation().getPositions(), db);
    }
    
    /**
     * Keeps each start and end pair whose mark is false, in the original order. For example, marks
     * {false, true, false} keep pairs 0 and 2. It returns null when every mark is set.
     */
    private static FinalResult cutResult(boolean[] marks, FinalResult oldResult) {
        int newPositionSize = 0;
        for (int i = 0; i < marks.length; i++) {
            if (!marks[i]) {
                newPositionSize++;
            }
        }
        //if newPositionSize == 0 - the patten will be deleted
        if (newPositionSize > 0) {
            
            Position[] startPositions = new Position[newPositionSize];
            Position[] endPositions = new Position[newPositionSize];
            
            Position[] oldStartPositions = oldResult.getStartPositions();
            Position[] oldEndPositions = oldResult.getEndPositions();

            int j = 0;
            for (int i = 0; i < marks.length; i++) {
                if (!marks[i]) {
                    startPositions[j] = oldStartPositions[i];
                    endPositions[j++] = oldEndPositions[i];
                }
            }
            return new FinalResult(
                    oldResult.getSequence(), startPositions, endPositions);
        }
        return null;
    }
    
    private static FinalResult getOverlappedResult(boolean[] marks,
            ClospanSequence correspondingSequence, Position[] nodePositions, Database db) {
        int newPositionSize = 0;
        for (int i = 0; i < marks.length; i++) {
            if (!marks[i]) {
                newPositionSize++;
            }
        }
        // The number of unmarked occurrences is the pattern's effective support. For example, 5
        // positions with 2 marked leave 3: with minSup 3 the pattern is built, and with minSup 4
        // null is returned.
        if (newPositionSize >= db.getMinSup()) {
            //nodePosiiton should be shorter with (by number of deleted positions)
            Position[] newNodePositions = nodePositions;
            
            // When nothing is marked, the node's own positions array is reused rather than copied.
            // The end positions written back below then land in that array.
            if (newPositionSize != nodePositions.length) {
                newNodePositions = new Position[newPositionSize];
                int j = 0;
                for (int i = 0; i < nodePositions.length; i++) {
                    if (!marks[i]) {
                        newNodePositions[j++] = nodePositions[i];
                    }
                }    
            }
            
            Position[] positions = new Position[newPositionSize];
            for (int i = 0; i < positions.length; i++) {
                //cSequence, sequence, i - it's sequence parameters to identify sequence
                int seqienceId = newNodePositions[i].getSequenceId();
                Sequence sequence = (Sequence)db.getSequences().get(seqienceId);
                positions[i] = 
                    getStartPosition(
                            newNodePositions[i], correspondingSequence, sequence, seqienceId);
                
                Position[] sePosiitons = 
                    overlapInnerPositions(positions[i], newNodePositions[i]);
                
                positions[i] = sePosiitons[0];
                
                newNodePositions[i] = sePosiitons[1];
            }
            
            return new FinalResult(
                    correspondingSequence, positions, newNodePositions);
        }
        return null;

    }

    /**
     * Finds overlaps between endPositions and startPositions and marks them.
     * marks matches by startPotiotions coord.
     * endPositions must be source positions for each sequence in itemsets to
     * find overlaps (they must be deleted)
     * startPositions must be donors for each sequence in itemsets 
     * (begining positions for some subsequence)
     */
    private static void findOverlaps(Position[] startPositions1, Position[] endPositions1, Position[] startPositions2, Position[] endPositions2, boolean[] marks) {
        
        // The merge needs both position arrays sorted by ascending sequence id. offsetStart skips
        // entries of the second result whose ids are below the current one. It does not move past
        // equal ids, so later positions with the same id are checked again.
        int length1 = startPositions1.length; //it must be equals to endPositions1.length
        int length2 = startPositions2.length;
        
        //searching sequence by position sequence id
        int offsetStart = 0;
        
        for (int i = 0; i < length1; i++) { //in that sequence we find
            for (int j = offsetStart; j < length2; j++) {
                //get a few operations prior to each other
                int sId1 = startPositions1[i].getSequenceId();
                int sId2 = startPositions2[j].getSequenceId();
                
                if (sId1 < sId2) {
                    break;
                }
                else {
                    if (sId1 > sId2) {
                        offsetStart = j+1;
                        continue;
                    }
                }
                //we will find all (not only first) overlapped patterns
                for (int k = 0; k < startPositions1[i].getItem().length; k++) {
                    for (int l = 0; l < startPositions2[j].getItem().length; l++) {
                       if (comparePosition(startPositions1[i].getItemset()[k], startPositions1[i].getItem()[k], endPositions2[j].getItemset()[l], endPositions2[j].getItem()[l]) <= 0 && 
                             comparePosition(startPositions2[j].getItemset()[l], startPositions2[j].getItem()[l], endPositions1[i].getItemset()[k], endPositions1[i].getItem()[k]) <= 0) {
                            marks[i] = true;
                        } 
                    }
                }   
            } 
        }
    }
    
    //this methods compares to item positions
    
    /**
     * Returns
     * 
     *     negative value if item1 position is before item2 position
     *     0  if item1 has same position with item2
     *     positive value if item1 position is after item2 position
     * 
     */
    private static int comparePosition(int itemset1, int item1, int itemset2, int item2) {
    	// Positions are ordered lexicographically, by itemset index first and then by item index.
    	// For example, (2,5) against (3,0) gives -1 because the itemset differs. (3,4) against
    	// (3,1) gives 3.
    	if(itemset1 != itemset2) {
    		return itemset1 - itemset2;
    	}
    	return item1 - item2;
    }
    
    private static void deleteNotNecessaryPositions(boolean[] marks, Position[] parentPositions, Position[] childPosition) {
    	// This is a two-pointer walk that assumes the child's sequence ids appear in the parent's
    	// array in the same order. For example, parent ids [1,3,4,7] and child ids [3,7] mark
    	// parent indexes 1 and 3.
    	int j = 0;
        for (int i = 0; i< parentPositions.length && j < childPosition.length; i++) {
            if (parentPositions[i].getSequenceId() == childPosition[j].getSequenceId()) {
                marks[i] = true;
                j++;
            }
        }
    }
    

    /**
     * For each occurrence i, the pattern is matched backward from its last item of its last
     * itemset against the sequence, starting at the occurrence's end itemset. The resulting start
     * arrays have one entry per occurrence. The gaps are all zero, with the same length as the end
     * position's gaps.
     */
    private static Position getStartPosition(Position endPosition, ClospanSequence cSequence, Sequence sequence1, int sequenceId1) {
        int[] startItems = new int[endPosition.getItem().length]; 
        int[] startItemsets = new int[endPosition.getItemset().length];
         
        for (int i = 0; i < endPosition.getItem().length; i++) {
            int[][] items = cSequence.getItems();
            int[] itemset = items[items.length - 1];
            int checkItemset = items.length -1;
            int checkItem =itemset.length - 1;
            // The first pass scans the end itemset itself, from the item just below the recorded
            // end item down to item 0. Once a pattern itemset is fully matched, the scan moves to
            // the previous pattern itemset and stops here. One sequence itemset only serves one
            // pattern itemset in this scan.
            for (int j = endPosition.getItem()[i] - 1; j >=0; j--) {
                int is = endPosition.getItemset()[i];
                if (items[checkItemset][checkItem] == 
                            sequence1.getItemSets()[is].getItems()[j]) {
                    checkItem--;
                    if (checkItem < 0) {
                        checkItemset--;
                        if (checkItemset < 0) {
                            startItems[i] = j;
                            startItemsets[i] = is;
                            break;
                        }
                        checkItem = items[checkItemset].length - 1;                        
                        break;
                    }
                }
            }
            // If pattern itemsets are still unmatched, earlier sequence itemsets are scanned from
            // right to left. When the first pattern item is matched, its itemset and item indexes
            // become the start. If the pattern is never fully matched, that start stays at itemset
            // 0, item 0.
            if (checkItemset >= 0) {
                for (int j = endPosition.getItemset()[i] - 1; j >= 0; j--) {
                    for (int k = sequence1.getItemSets()[j].getItems().length - 1; k >= 0; k--) {
                        if (items[checkItemset][checkItem] == sequence1.getItemSets()[j].getItems()[k]) {
                            checkItem--;
                            if (checkItem < 0) {
                                checkItemset--;
                                if (checkItemset < 0) {
                                    startItems[i] = k;
                                    startItemsets[i] = j;
                                    break;
                                }
                                checkItem = items[checkItemset].length - 1;                        
                                break;
                            }   
                        }
                    }
                    if (checkItemset < 0) {
                        break;
                    }
                }
            }
        } 
        
        Position startPosition = new Position(startItemsets, startItems, sequenceId1, new int[endPosition.getGaps().length]);
        return startPosition;
    }
    
    private static Position[] overlapInnerPositions(Position startPosition, Position endPosition) {
        // The start and end positions must describe the same occurrences as parallel arrays, so
        // all four lengths have to agree.
        if (startPosition.getItem().length != startPosition.getItemset().length) {
            throw new IllegalArgumentException("Sizes of item and itemSet arrays must be equals");
        }
        if (startPosition.getItem().length != endPosition.getItem().length) {
            throw new IllegalArgumentException("Sizes of start end end position must be equals");
        }
        if (startPosition.getItem().length != endPosition.getItemset().length) {
            throw new IllegalArgumentException("Sizes of start end end position must be equals");
        }
        boolean[] marks = new boolean[startPosition.getItem().length];
        markInnerOverlapPosition(marks, startPosition, endPosition);

        int overlappedLength = 0;
        for (int i = 0; i < marks.length; i++) {
            if (!marks[i]) {
                overlappedLength++;
            }
        }
        
        // When no occurrence is marked, the original position objects are returned unchanged.
        if (overlappedLength == marks.length) {
            return new Position[]{startPosition, endPosition};
        }
        
        int[] startItems = new int[overlappedLength]; 
        int[] startItemSets = new int[overlappedLength];
        int[] startGaps = new int[overlappedLength];
        
        int[] endItems = new int[overlappedLength]; 
        int[] endItemSets = new int[overlappedLength];
        int[] endGaps = new int[overlappedLength];
        
        // Occurrences that are not marked are copied into new start and end positions in their
        // original order, with their item, itemset and gap values. The new positions keep the
        // original sequence ids.
        int j = 0;
        for (int i = 0; i < marks.length; i++) {
            if (!marks[i]) {
                startGaps[j] = startPosition.getGaps()[i];
                startItems[j] = startPosition.getItem()[i];
                startItemSets[j] = startPosition.getItemset()[i];
                
                endGaps[j] = endPosition.getGaps()[i];
                endItems[j] = endPosition.getItem()[i];
                endItemSets[j] = endPosition.getItemset()[i];

                j++;
            }
        }
        Position newStartPosiiton = new Position(startItemSets, startItems, startPosition.getSequenceId(), startGaps);
        Position newEndPosiiton = new Position(endItemSets, endItems, endPosition.getSequenceId(), endGaps);
        
        return new Position[]{newStartPosiiton, newEndPosiiton};
    }
    
    //This method marks inner positions - if position of a subsequence is inside of another subsequence
    private static void markInnerOverlapPosition(boolean[] marks, Position startPosition, Position endPosition)
    {
       // j is the last occurrence that was kept. Occurrence 0 is always kept. An occurrence i is
       // marked when it intersects occurrence j. Otherwise i becomes the new j. For example, with
       // (0,0)-(1,2), (1,0)-(2,1) and (3,0)-(4,0), the second is marked. The third starts after
       // (1,2), so it is kept.
       int j = 0;
       for (int i = 1; i < marks.length; i++) {
           //it's not intersection. just deletion of the inner subsequences after intersection
           if (
                (comparePosition(
                        startPosition.getItemset()[i], startPosition.getItem()[i], 
                        endPosition.getItemset()[j], endPosition.getItem()[j]) <= 0) &&
                (comparePosition(
                        startPosition.getItemset()[j], startPosition.getItem()[j], 
                        endPosition.getItemset()[i], endPosition.getItem()[i]) <= 0)){
               marks[i] = true;
           } else {
               j = i;
           }
           
        }
        
    }
    
	/**
	 * Searches through pattern tree. Moves through each branch of a tree.
	 * @param lattice search tree, supported at minimal support level
	 * @return array of FinalResult
	 */
    public static FinalResult[] eliminate(PSLattice lattice, Database db, CloSpanProgressMonitor monitor) {
        // Results are collected in a fresh table for each call, so nothing is shared between
        // calls.
        IntHashMap hashTable = new IntHashMap();
        List children = lattice.getRoot().getChildren();
        int count = children.size();
        for (int i=0; i<count; i++) {
            checkNext(hashTable, (LatticeNode)children.get(i), db);
            // The progress counter is zero based and reported after each top-level subtree is
            // finished. On cancellation, everything gathered so far is discarded and an empty
            // array is returned.
            monitor.subTask("Eliminating redundant results: "
                    + i + " of " + count);
            if (monitor.isCanceled()) {
                return new FinalResult[0];
            }
        }
        
        // The buckets are concatenated in whatever order the table's values() returns them, with
        // the array grown by each bucket's length. Inside a bucket the order of insertion and
        // replacement is kept.
        FinalResult[] allResults = new FinalResult[0];
        Iterator iterator = hashTable.values().iterator();
        while (iterator.hasNext()) {
            FinalResult[] results = (FinalResult[]) iterator.next();
            int len = allResults.length;
            FinalResult[] resultsCopy = new FinalResult[len + results.length];
            for (int i = 0; i < len; i++) {
                resultsCopy[i] = allResults[i];
            }
            for (int i = 0; i < results.length; i++) {
                resultsCopy[i + len] = results[i];
            }
            allResults = resultsCopy;    
        }
        return allResults;
    }
}
