/*
 * A sequence of itemsets, which mining reads and cuts into subsequences for its results.
 */
package com.lanrivia.clospan.database;

public interface Sequence {
	public Sequence getParent();

	public ItemSet[] getItemSets();

	public Sequence subsequence(int pos1, int pos2, int pos3, int pos4);

	public int getGroupIndex();
}
