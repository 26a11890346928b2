package com.lanrivia.clospan.internal.database;

import com.lanrivia.clospan.database.Sequence;

public class SequenceUtil {

	/**
	 * Whether the items of sub occur in itemset, in their order, from index from on.
	 */
	public static boolean situated(int[] itemset, int[] sub, int from) {
		int j = 0;
		for (int i = from; i < itemset.length && j < sub.length; i++) {
			if (itemset[i] == sub[j])
				j++;
		}
		return j == sub.length;
	}

	/**
	 * Items of the sequence from the first start entry to its end.
	 */
	public static int getSequenceLength(Sequence sequence, Position start) {
		int itemset = start.getItemset()[0];
		int sum = sequence.getItemSets()[itemset].getItems().length - start.getItem()[0];
		for (int i = itemset + 1; i < sequence.getItemSets().length; i++) {
			sum += sequence.getItemSets()[i].getItems().length;
		}
		return sum;
	}
}
