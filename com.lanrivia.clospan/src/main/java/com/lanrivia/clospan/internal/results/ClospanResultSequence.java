/*
 * Holds one occurrence of a pattern: the matched sequence and its gap count, both set at
 * construction and only read afterwards.
 */
package com.lanrivia.clospan.internal.results;

import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.clospan.results.ResultSequence;

public class ClospanResultSequence implements ResultSequence {
	private Sequence sequence;
	private int gap;

	public ClospanResultSequence(Sequence sequence, int gap) {
		this.sequence = sequence;
		this.gap = gap;
	}

	public Sequence getSequence() {
		return sequence;
	}

	public int getGap() {
		return gap;
	}
}
