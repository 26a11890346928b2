/*
 * Menu action bound to one result set. Its label, description and tooltip show the set's
 * description, and running it makes that set current in the provider.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;

import org.eclipse.jface.action.Action;

public class ResultSetSelectionAction extends Action {

  private final CurrentResultSetProvider view;
	
	private SimilarCodeResultSet resultSet;

  public ResultSetSelectionAction(CurrentResultSetProvider view, SimilarCodeResultSet resultSet) {
  	this.view = view;
  	this.resultSet = resultSet;
		// The description is read once here, so later changes to it do not show in the label.
		String name = resultSet.getDescription();
		
		setText(name);
		setDescription(name);
		setToolTipText(name);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		view.setCurrentResultSet(resultSet);

	}
  	

}
