package com.lanrivia.clospan.results;

/**
 * All occurrences of one pattern. The support is the number of sequences held.
 */
public interface SequenceGroup {
	public ResultSequence[] getSequences();

	public int getSupport();
}
