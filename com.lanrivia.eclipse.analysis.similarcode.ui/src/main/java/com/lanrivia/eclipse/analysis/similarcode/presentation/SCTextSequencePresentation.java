/*
 * Tree node for one sequence, which it does not store with a label of its own.
 */
package com.lanrivia.eclipse.analysis.similarcode.presentation;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.ISimilarCodePresentationItem;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;

/**
 * Node in the results tree showing the code of one sequence.
 */
public class SCTextSequencePresentation implements ISimilarCodePresentationItem {

	private SCSequence sequence;
	private SCResultSetPresentation resultSetPresentation;

	public SCTextSequencePresentation(SCSequence sequence, SCResultSetPresentation resultSetPresentation) {
		this.sequence = sequence;
		this.resultSetPresentation = resultSetPresentation;
	}

	public SCSequence getSequence() {
		return sequence;
	}

	public String toString() {
		// The snippet is looked up through the result set presentation on each call, so the label
		// follows whatever sequence presentation that presentation holds at the moment.
		return String.valueOf(resultSetPresentation.getSequencePresentation(sequence).getCodeSnippet());
	}
}
