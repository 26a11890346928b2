package com.lanrivia.eclipse.analysis.similarcode.event;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;

/**
 * Event indicating that analysis result sets have been added or removed
 * from {@link SimilarCodeManager}.
 */
public class SimilarCodeManagerEvent {
	
	private SimilarCodeResultSet[] resultSets;
	/**
	 * This shared zero-length array means the no-argument constructor never makes getResultSets
	 * return null.
	 */
	private static final SimilarCodeResultSet[] EMPTY_RESULT_SETS = new SimilarCodeResultSet[0]; 
	
	/**
	 * Constructs event with no affected result sets.
	 */
	public SimilarCodeManagerEvent() {
		this(EMPTY_RESULT_SETS);
	}

	/**
	 * Constructs event indicating that the given result sets have been added or removed.
	 * @param resultSets the result sets that have been added or removed
	 */
	public SimilarCodeManagerEvent(SimilarCodeResultSet[] resultSets) {
		// The array is kept as given, not copied, so a null argument makes getResultSets return
		// null.
		this.resultSets = resultSets;
	}

	/**
	 * Result sets that have been added or removed.
	 * @return result sets added or removed
	 */
	public SimilarCodeResultSet[] getResultSets() {
		return resultSets;
	}
}
