/*
 * An action that removes the view's current result set from DeadCodeResultsManager. It listens for
 * changes of the view's current set and is enabled only while that set is neither null nor
 * DeadCodeView.EMPTY_RESULT_SET.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetProvider;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsManager;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Removes the result set on display from the history. Enabled while a non-empty result set is
 * current.
 */
public class RemoveResultSetAction extends Action implements CurrentResultSetListener
{
	private final ResultSetsViewer view;

	public RemoveResultSetAction(ResultSetsViewer view)
	{
		this.view = view;
		setText("Remove Result Set");
		setToolTipText("Remove the current result set");
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE));
		// Enablement is computed once here because the listener registered next fires only on
		// later changes.
		update();
		view.addCurrentResultSetListener(this);
	}

	public void run()
	{
		DeadCodeResultsManager.getInstance().removeResultSet(view.getCurrentResultSet());
	}

	private void update()
	{
		setEnabled(view.getCurrentResultSet() != null && view.getCurrentResultSet() != DeadCodeView.EMPTY_RESULT_SET);
	}

	public void currentResultSetChanged(CurrentResultSetProvider provider, DeadCodeResultSet resultSet)
	{
		update();
	}
}
