/*
 * Tree node that stands for one match. Its label is the match's shortest snippet, and its warnings
 * are those of the wrapped match presentation.
 */
package com.lanrivia.eclipse.analysis.similarcode.presentation;

import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SimilarCodePresentationItem;

/**
 * Node in the results tree showing the code of a match: the shortest of its snippets.
 */
public class SCSnippetMatchPresentation extends SimilarCodePresentationItem implements IWarningsContainer {

	private SCMatchPresentation matchPresentation;

	public SCSnippetMatchPresentation(Object parent, SCMatchPresentation match) {
		super(parent);
		this.matchPresentation = match;
	}

	public SCMatchPresentation getMatchPresentation() {
		return this.matchPresentation;
	}

	/**
	 * Answers from the wrapped match, so this node is flagged exactly when its match is.
	 */
	public boolean hasWarnings() {
		return matchPresentation.hasWarnings();
	}

	public String toString() {
		return String.valueOf(matchPresentation.getShortestSnippet());
	}
}
