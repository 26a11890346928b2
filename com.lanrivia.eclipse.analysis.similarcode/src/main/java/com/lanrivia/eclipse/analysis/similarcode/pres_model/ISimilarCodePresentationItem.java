package com.lanrivia.eclipse.analysis.similarcode.pres_model;

/**
 * Interface for Similar Code (SC) presentational items.
 */
public interface ISimilarCodePresentationItem {

	// TODO: have getChildren, hasChildren, etc. calls here instead?
	// TODO: have getParent here instead?
}
