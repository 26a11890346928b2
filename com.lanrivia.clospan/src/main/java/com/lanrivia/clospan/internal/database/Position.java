package com.lanrivia.clospan.internal.database;

/**
 * The occurrences of a pattern in one sequence. The arrays are parallel, one entry per
 * occurrence: itemset index, item index (one past the item for end positions) and gap.
 */
public class Position {
	private int[] itemsets;
	private int[] items;
	private int sequenceId;
	private int[] gaps;

	public Position(int[] itemsets, int[] items, int sequenceId, int[] gaps) {
		this.itemsets = itemsets;
		this.items = items;
		this.sequenceId = sequenceId;
		this.gaps = gaps;
	}

	public int[] getItemset() {
		return itemsets;
	}

	public int[] getItem() {
		return items;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public int[] getGaps() {
		return gaps;
	}
}
