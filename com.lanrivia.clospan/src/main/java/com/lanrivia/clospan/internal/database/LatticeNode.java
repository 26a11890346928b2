package com.lanrivia.clospan.internal.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The class stores information about closed sequence. Stores in search tree.
 */
public class LatticeNode implements Comparable
{
    public static final boolean ITEMSET_EXTENSION = true;
    public static final boolean SEQUENCE_EXTENSION = false;
    
	private List children;
	private LatticeNode parent;
    private boolean saved; //if the node is fully saved
	private ItemLocation location;
	
	/**
	 * Creates node of the lattice search tree
	 * @param location closed sequence data
	 */
	public LatticeNode(ItemLocation location) {
		this.location = location;
        parent = null;
        // A new node is saved, has no parent and has an empty child list until it is linked into
        // the tree.
        saved = true;
        children = new ArrayList();
	}
	
    /**
     * @return node children (lower nodes level)
     */
    public List getChildren() {
        return children;
    }

    /**
     * set node children (lower nodes level)
     */
    public void setChildren(List children) {
        // The list is stored by reference, so a node sharing it with another sees every later
        // change.
        this.children = children;
    }
    
	/**
	 * @return the summ of sequence ids in closed sequence 
	 */
	public int getSequencesIdSum() {
		return location.getSequencesIdSum();
	}
	
	/**
	 * @return if closed sequence has been found by itemset extension or sequence extension method
	 */
	public boolean getExtension() {
		return location.getExtention();
	}
	
    /**
     * @return extended item
     */
	public int getItem() {
		return location.getValue();
	}
	
	/**
	 * @return parent node of the lattice search tree
	 */
	public LatticeNode getParent() {
		return parent;
	}
	
    /**
     * Sets parent node for the lattice search tree
     */
	public void setParent(LatticeNode parent) {
		this.parent = parent;
	}

	/**
	 * @return closed sequence support
	 */
	public int getSupport() {
		return location.getSupport();
	}
	
	/**
	 * @return closed sequence location data
	 */
	public ItemLocation getLocation() {
	    return location;
	}

    /**
     * @return if the node is fully saved
     */
    public boolean isSaved()
    {
        return saved;
    }

    /**
     * Sets if the node is fully saved
     * @param saved
     */
    public void setSaved(boolean saved)
    {
        this.saved = saved;
    }
    
    /**
     * Adds new node to list of nodes at next deeper level of the lattice search tree (all nodes will be with one extension)
     * @param node added node to lower tree level
     * @return added node
     */
    public LatticeNode addNode(LatticeNode node) {
        int rightMark = children.size();
        int leftMark = 0;
        // The parent is set even when an equal child already exists and is returned instead.
        node.setParent(this);
        // Children stay sorted by compareTo. leftMark..rightMark is a half-open range, and the
        // loop ends with leftMark at the insertion index.
        while (leftMark!=rightMark) {
            int markPosition = (leftMark+rightMark)/2;
            int c = node.compareTo(children.get(markPosition));
            if (c>0) {
                if (leftMark!=markPosition) {
                    leftMark = markPosition;
                } else {
                    // When the midpoint equals leftMark, stepping by one keeps the range shrinking
                    // so the loop ends.
                    leftMark++;
                }
            } else {
                if (c<0) {
                    rightMark = markPosition;
                } else {
                    return (LatticeNode)children.get(markPosition);
                }
            }
        }
        children.add(leftMark, node);
        return node;
    }
    
    /**
     * @return closed sequennce data
     */
    public ClospanSequence getCorrespondingSequence() {
        
        LatticeNode toParent = this;
        LatticeNode curNode = this;
        int itemsetCount = 0;
        // Each sequence-extension node on the path to the root opens a new itemset; the root
        // itself is not counted.
        while (toParent.parent!=null) {
            if (toParent.getExtension()==SEQUENCE_EXTENSION) {
                itemsetCount++;
            }
            toParent = toParent.parent;
        }
        
        int[][] items = new int[itemsetCount][];
        toParent = curNode;
        int itemCount = 0;
        // Itemsets are filled from last to first while walking up. Each holds its node plus the
        // chain of itemset-extension nodes above it. Example: root, a(s), b(i), c(s) yields {{a,
        // b}, {c}}.
        for (int i=itemsetCount-1; i>=0; i--) {
            itemCount = 1;
            while (toParent.getExtension()==ITEMSET_EXTENSION) {
                itemCount++;
                toParent = toParent.parent;
            }
            items[i] = new int[itemCount];
            toParent = toParent.parent;
            for (int j=itemCount-1; j>=0; j--) {
                items[i][j] = curNode.getItem();
                curNode = curNode.parent;
            }
        }
        
        return new ClospanSequence(items, getSupport());
    }

    /** 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        if (!(o instanceof LatticeNode)) {
            // A node is ranked before any object that is not a node.
            return -1;
        }
        LatticeNode node = (LatticeNode)o;
        // Itemset-extension nodes sort before sequence-extension nodes; ties are broken by
        // ascending item.
        if (node.getExtension()!=getExtension()) {
            if (getExtension()) {
                return -1;
            }
            return 1;
        }
        int diff = (getItem() - node.getItem());
        if (diff!=0) {
            return diff;
        }
        return 0;
    }
    
    /**
     * Print current node at console
     */
    public void print() {
        // An unsaved node is printed with a marker, but its children are not visited.
        if (!saved) {
            System.out.print("Not saved - ");
        }
        System.out.print(getItem());
        if (getExtension()) {
            System.out.println("i");
        } else {
            System.out.println("s");
        }
        if (!saved) {
            return;
        }
        List children = getChildren();
        int count = children.size();
        for (int i=0; i<count; i++) {
            ((LatticeNode)children.get(i)).print();
        }
    }

    /**
     * Print subtree at console (subtree root is current node)
     */
    public void printLS() {
        List children = getChildren();
        int count = children.size();
        if (!saved) {
            return;
        }
        // Only leaves of saved subtrees print their full pattern, as in {{1, 2}, {3}} Support = 4.
        if (count == 0) {
            ClospanSequence s = getCorrespondingSequence();
            int size = s.size();
            System.out.print("{");
            for (int i=0; i<size; i++) {
                System.out.print("{");
                int[] itemset = s.getItemset(i);
                for (int j=0; j<itemset.length; j++) {
                    if (j<itemset.length - 1) { 
                        System.out.print(itemset[j] + ", ");
                    } else {
                        System.out.print(itemset[j]);
                    }
                }
                if (i<size-1) { // if not last itemset - after itemset add ', '; else add '}'
                    System.out.print("}, ");
                } else {
                    System.out.print("}");
                }
            }
            System.out.println("} Support = " + getSupport());
        }
        for (int i=0; i<count; i++) {
            ((LatticeNode)children.get(i)).printLS();
        }
    }
}
