/*
 * Asks the UI facade to read a result set under the view's shell, registers it with the shared
 * results manager, and then makes it the view's current set. Import failures are shown in an error
 * dialog rather than thrown.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.external.ImportingException;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetsViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Reads a result set from a *.similarcode file, adds it to the results and shows it.
 */
public class ImportResultSetAction extends Action {

	private final ResultSetsViewer view;

	public ImportResultSetAction(ResultSetsViewer view) {
		this.view = view;
		setText("Import...");
		setToolTipText("Import a result set from a file");
	}

	public void run() {
		try {
			SimilarCodeResultSet resultSet = SimilarCodeUIFacade.importResultSetWithUI(view.getSite().getShell());
			// A null result adds and shows nothing.
			if (resultSet != null) {
				// The set is added to the manager before the view switches to it, so the view is
				// shown a set the manager already holds.
				SimilarCodeResultsManager.getInstance().addResultSet(resultSet);
				view.setCurrentResultSet(resultSet);
			}
		} catch (ImportingException e) {
			MessageDialog.openError(view.getSite().getShell(), "Import Result Set", e.getMessage());
		}
	}
}
