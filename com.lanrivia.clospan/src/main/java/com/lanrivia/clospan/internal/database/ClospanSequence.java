/*
 * Mined sequence as rows of item codes plus its support, with length, containment and ordering
 * over the rows.
 */
package com.lanrivia.clospan.internal.database;

public class ClospanSequence implements Comparable {
	private int[][] items;

	private int support;

	public ClospanSequence(int[][] items, int support) {
		this.items = items;
		this.support = support;
	}

	public int getSupport() {
		return support;
	}

	public int size() {
		return items.length;
	}

	/**
	 * Counts items from the start's first entry to the end: the rest of that row from its item
	 * index, plus all later rows. Rows [1,2,3],[4,5] from row 0, item 1 give 2 + 2 = 4.
	 */
	public int length(Position start) {
		int sum = items[start.getItemset()[0]].length - start.getItem()[0];

		for (int i = start.getItemset()[0] + 1; i < items.length; i++) {
			sum += items[i].length;
		}
		return sum;
	}

	public int[] getItemset(int num) {
		return items[num];
	}

	/**
	 * Greedy in-order match of seq's rows through SequenceUtil.situated; an empty seq is always
	 * contained.
	 */
	public boolean contain(ClospanSequence seq) {
		int j = 0;
		for (int i = 0; i < items.length; i++) {
			if (j == seq.size())
				return true;

			if (SequenceUtil.situated(items[i], seq.getItemset(j), 0))
				j++;
		}

		if (j == seq.size())
			return true;

		return false;
	}

	/**
	 * Compares item values row by row; on a shared prefix the longer row, and then the longer
	 * sequence, sorts first.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof ClospanSequence)) {
			return -1;
		}
		ClospanSequence seq = (ClospanSequence) o;

		for (int i = 0; i < items.length && i < seq.size(); i++) {
			for (int j = 0; j < items[i].length && j < seq.getItemset(i).length; j++) {
				int diff = items[i][j] - seq.getItemset(i)[j];
				if (diff != 0) {
					return diff;
				}
			}
			if (items[i].length > seq.getItemset(i).length)
				return -1;

			if (items[i].length < seq.getItemset(i).length)
				return 1;
		}
		if (items.length > seq.size())
			return -1;

		if (items.length < seq.size())
			return 1;

		return 0;
	}

	public int[][] getItems() {
		return items;
	}
}
