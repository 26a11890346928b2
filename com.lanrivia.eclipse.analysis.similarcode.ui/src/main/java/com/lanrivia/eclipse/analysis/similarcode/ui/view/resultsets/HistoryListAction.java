/*
 * Opens the history dialog over the given shell. If the user confirms with OK, the chosen result
 * set becomes current in the provider; cancelling leaves the current set unchanged.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class HistoryListAction extends Action {

  private final CurrentResultSetProvider resultSetsViewer;
	private final Shell shell;

  /**
   * @param resultSetsViewer the result set viewer
   * @param shell the current shell          
   */
	public HistoryListAction(CurrentResultSetProvider resultSetsViewer,	Shell shell) {		  
		// The label matches the overflow entry that the history drop-down shows.
		setText("Older results...");		
		
		this.resultSetsViewer = resultSetsViewer;
		this.shell= shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		HistoryListDialog dialog= new HistoryListDialog(shell);
		if (dialog.open() == Window.OK) {
			resultSetsViewer.setCurrentResultSet(dialog.getResultSet());
		}
	}


}
