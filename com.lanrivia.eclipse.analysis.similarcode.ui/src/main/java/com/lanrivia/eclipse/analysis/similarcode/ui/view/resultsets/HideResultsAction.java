/*
 * Clears the provider's current result set when run, so no result set is shown. The action is
 * enabled only if a result set was current when it was constructed.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;

import org.eclipse.jface.action.Action;

public class HideResultsAction extends Action {

	private final CurrentResultSetProvider view;
	
	public HideResultsAction(CurrentResultSetProvider view) {
		this.view = view;
		setText("Hide Results");
		setDescription("Hide Result Sets");
		setToolTipText("Hide all of the current result sets");
		setEnabled(view.getCurrentResultSet() != null);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Only the provider's selection is cleared; no result set is removed from any manager
		// here.
		view.setCurrentResultSet(null);
	}
	
}
