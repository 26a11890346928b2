package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;

/**
 * Supplies the presentation of the result set currently shown.
 */
public interface ResultSetPresentationProvider {

	public SCResultSetPresentation getResultSetPresentation();
}
