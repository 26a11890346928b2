package com.lanrivia.clospan.results;

import com.lanrivia.clospan.database.Sequence;

/**
 * One occurrence of a mined pattern: the matched part of a database sequence and the number of
 * items skipped inside it.
 */
public interface ResultSequence {
	public Sequence getSequence();

	public int getGap();
}
