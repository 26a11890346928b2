/*
 * Holds the occurrences of one pattern in the array it was given. The support is the length of
 * that array, so a duplicated entry counts twice.
 */
package com.lanrivia.clospan.internal.results;

import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;

public class ClospanSequenceGroup implements SequenceGroup {
	private ResultSequence[] sequences;

	public ClospanSequenceGroup(ResultSequence[] sequences) {
		this.sequences = sequences;
	}

	public ResultSequence[] getSequences() {
		return sequences;
	}

	public int getSupport() {
		return sequences.length;
	}
}
