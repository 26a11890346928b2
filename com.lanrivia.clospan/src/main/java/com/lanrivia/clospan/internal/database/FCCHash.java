package com.lanrivia.clospan.internal.database;

import com.lanrivia.clospan.database.Sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The class for frequent closed items search. 
 * Stores nodes by key and compares each added node with the stored nodes of the same support:
 * if some stored item is a subset of the added item then the added item replaces it.
 * If some stored item is a superset of the added item then the added item is not stored.
 * When the added item replaces included items (@see #addNode):
 * - children of the first included item become children of the added item;
 * - the added item becomes parent of these children;
 * - the added item is set as the single child of all included items and they are marked as not saved.
 * Used {@link IntHashMap}: array of fcc (frequent closed subsequences) is stored for each key.
 */
public class FCCHash
{

    private IntHashMap hashTable;
    private Database database;
    
    /**  Construction FCC checker for a Database 
     * @param database  the database .
     */
    public FCCHash(Database database) {
        hashTable = new IntHashMap();
        this.database = database;
    }
    
    /**
     * Adds new FCC to this.
     */
    @SuppressWarnings("unchecked")
    public boolean addNode(int key, LatticeNode node) {
        boolean continueSearch = true;
        // Nodes are bucketed by key, and only nodes in the same bucket are compared, so a node
        // stored under a different key is never merged here.
        LatticeNode[] oldNodes = (LatticeNode[])hashTable.get(key);
        if (oldNodes!=null) {
            ClospanSequence sequence = node.getCorrespondingSequence();
            LatticeNode[] lSup = new LatticeNode[0];
            LatticeNode[] lSub = new LatticeNode[0];
            for (int i=0; i<oldNodes.length; i++) {
                // Containment only matters between equal supports; other nodes in the bucket are
                // left as they are.
                if (oldNodes[i].getSupport()!=node.getSupport()) {
                    //we need only sequences with same support
                    continue;
                }
                ClospanSequence checkSequence = oldNodes[i].getCorrespondingSequence();
                // This is tested first, so a stored sequence equal to the new one lands in lSub
                // and never in lSup.
                if (checkSequence.contain(sequence)) {
                    //if another item includes new item, add that item to lSub array
                    int len = lSub.length;
                    LatticeNode[] lSubCopy = new LatticeNode[len + 1];
                    for (int j = 0; j<len;j++) {
                        lSubCopy[j] = lSub[j];
                    }
                    lSubCopy[len] = oldNodes[i];
                    lSub = lSubCopy;
                    continueSearch = false;
                    continue;
                } 
                if (sequence.contain(checkSequence)) {
                    //if new item includes another item, add included item to lSup array
                    int len = lSup.length;  
                    LatticeNode[] lSupCopy = new LatticeNode[len + 1];
                    for (int j = 0; j<len;j++) {
                        lSupCopy[j] = lSup[j];
                    }
                    lSupCopy[len] = oldNodes[i];
                    lSup = lSupCopy;
                    continueSearch = false;
                }
            }
            if (lSup.length != 0) {
                //new item replaces included items
                LatticeNode mergeNode = lSup[0];
                
                //set children
                if (node.getParent() != mergeNode) {
                    // The new node takes over this same list object, not a copy. The included
                    // nodes get fresh lists below, so afterwards the list belongs to the new node
                    // alone.
                    List transferChildren = mergeNode.getChildren();
                    node.setChildren((List)mergeNode.getChildren());
                    for (int i=0; i<transferChildren.size(); i++) {
                        ((LatticeNode)transferChildren.get(i)).setParent(node);
                    }
                    for (int i = 0; i < lSup.length; i++) {
                        //new item becomes the only child of each included item
                        List children = new ArrayList();
                        children.add(node);
                        ((LatticeNode)lSup[i]).setChildren(children);
                        ((LatticeNode)lSup[i]).setSaved(false);
                    }
                }
                
                //Deleting other included items
                int size = oldNodes.length;
                int j = 0;
                // One forward pass is enough because lSup was filled in the same order in which
                // oldNodes was scanned.
                for (int i = 0; i< oldNodes.length && j < lSup.length; i++) {
                    if (oldNodes[i] == lSup[j]) {
                        oldNodes[i] = null;
                        size--;
                        j++;
                    }
                } 
                // One slot for each surviving node plus the new node, which goes last. Example: 4
                // stored and 2 included give 3 slots.
                LatticeNode[] newNodes = new LatticeNode[size+1];
                int j1 = 0;
                for (int i = 0; i< oldNodes.length; i++) {
                    if (oldNodes[i] != null) {
                        newNodes[j1] = oldNodes[i];
                        j1++;
                    }
                } 
                newNodes[size] = node;
                // From here on the first included node stands in for the new one, so the lSub step
                // below acts on it.
                node = mergeNode;
                hashTable.put(key, newNodes);   
            }
            
            // A stored node of the same support already covers the new one. The new node is not
            // stored; it becomes unsaved and points to that node as its only child.
            if (lSub.length != 0) {
                //don't add new item, just set first lSub item as its child
                LatticeNode mergeNode = lSub[0];
                List children = new ArrayList();
                children.add(mergeNode);
                node.setChildren(children);
                node.setSaved(false);
            }
            // This is true only when no same-support node contained the new one or was contained
            // by it.
            if (continueSearch) {
                //add new item to end of list
                int length = oldNodes.length;
                LatticeNode[] newNodes = new LatticeNode[length+1];
                for (int i=0; i<length; i++) {
                    newNodes[i] = oldNodes[i];
                }
                newNodes[length] = node;
                hashTable.put(key, newNodes);
                return continueSearch;
            }
            
        } else {
            hashTable.put(key, new LatticeNode[]{node});
        }
        // False tells the caller the node was merged or subsumed rather than simply stored.
        return continueSearch;
    }
    
    /**
     * check that all found sequences are from same sequence
     * @return if all found sequences are from same sequence
     */
    public boolean isOneGroupSequence(ItemLocation location) {
        Position[] positions = location.getPositions();
        // No positions means nothing can disagree, so an empty location counts as one group.
        if (positions.length == 0) {
            return true;
        } 
        int sequenceIndex = ((Sequence)database.getSequences().get(positions[0].getSequenceId())).getGroupIndex();
        for (int i = 1; i < positions.length; i++) {
            if (sequenceIndex != ((Sequence)database.getSequences().get(positions[i].getSequenceId())).getGroupIndex()) {
                return false;
            }
        }
        return true;
    }
}
