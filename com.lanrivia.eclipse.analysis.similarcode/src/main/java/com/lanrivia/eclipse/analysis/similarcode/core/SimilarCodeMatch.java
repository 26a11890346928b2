package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

/**
 * A single match of similar sequences.
 */
public class SimilarCodeMatch
{
	private CPMinerSequence[] sequences;
	private Boolean warnings;

	public SimilarCodeMatch(CPMinerSequence[] sequences) {
		this.sequences = sequences;
	}
	
	/** Get the list of matching sequences. */
	public CPMinerSequence[] getSequences() {
		return sequences;
	}

	/** Get whether any of the matching sequences have warnings; the result is cached. */
	public boolean hasWarnings() {
		// A null value means the flag has not been computed yet. Once computed it is never
		// refreshed, so later changes to sequence warnings are not seen.
		if (warnings == null) {
			warnings = new Boolean(calculateHasWarnings());	
		}
		return warnings.booleanValue();
	}

	private boolean calculateHasWarnings() {
		for (int i = 0; i < sequences.length; i++) {
			// Each sequence must be an SCSequence.
			SCSequence sequence = (SCSequence) sequences[i];
			if (sequence.hasWarnings()) {
				return true;
			}
		}
		return false;
	}
}
