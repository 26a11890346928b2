/*
 * One itemset of a sequence, given as its int item codes.
 */
package com.lanrivia.clospan.database;

public interface ItemSet {
	public int[] getItems();
}
