/*
 * Exports the result set shown in the given viewer, handing the file choice and the writing to the
 * UI facade.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetsViewer;

import org.eclipse.jface.action.Action;

/**
 * Writes the current result set to a *.similarcode file the user picks.
 */
public class ExportResultSetAction extends Action {

	private final ResultSetsViewer view;

	public ExportResultSetAction(ResultSetsViewer view) {
		this.view = view;
		setText("Export...");
		setToolTipText("Export the current result set to a file");
		// Enabled only if a result set is current when the action is built; nothing in this class
		// updates it afterwards.
		setEnabled(view.getCurrentResultSet() != null);
	}

	public void run() {
		SimilarCodeUIFacade.exportResultSetWithUI(view.getCurrentResultSet(), view.getSite().getShell());
	}
}
