/*
 * Removes the viewer's current result set from the global manager. The action listens to the
 * viewer for changes of the current set and is enabled only while a set is current. The listener
 * added in the constructor stays registered until dispose is called.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.jface.action.Action;

/**
 * An action that will remove the current result set.
 */
public final class RemoveResultSetAction extends Action implements CurrentResultSetListener, IDisposable {
	
	private static final String TITLE = "Remove Selected Result";
	
	private final CurrentResultSetProvider viewer;

	/**
	 * Constructor for the RemoveResultSetAction.
	 */
	public RemoveResultSetAction(CurrentResultSetProvider resultSetViewer) {
		super(TITLE);
		setToolTipText(TITLE);
		setImageDescriptor(SCAnalyzerUIPlugin.getImageDescriptor("elcl16/search_rem.gif"));
		this.viewer = resultSetViewer;
		// The viewer field is assigned before registering and calling update, because update reads
		// the viewer.
		viewer.addCurrentResultSetListener(this);
		update();
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable#dispose()
	 */
	public void dispose() {
		viewer.removeCurrentResultSetListener(this);
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		update();
		
		// Refreshing first keeps a null current set from being passed on if no change notification
		// arrived.
		if (!isEnabled())
			return;
			
		// The current set is read again at run time, so the set removed is whichever one is
		// current when the action is clicked.
		SimilarCodeResultSet resultSet = viewer.getCurrentResultSet();
		SimilarCodeResultsManager.getInstance().removeResultSet(resultSet);
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener#currentResultSetChanged(com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider, com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet)
	 */
	public void currentResultSetChanged(CurrentResultSetProvider provider, SimilarCodeResultSet previousResultSet) {
		update();
	}
	
	private void update() {
		setEnabled(viewer.getCurrentResultSet() != null);
	}

}
