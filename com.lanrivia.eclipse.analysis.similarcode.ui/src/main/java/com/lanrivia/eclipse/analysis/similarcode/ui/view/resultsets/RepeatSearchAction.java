package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.jface.action.Action;

/**
 * Action for repeating a search for the the current result set.
 */
public final class RepeatSearchAction extends Action implements CurrentResultSetListener, IDisposable {

	private final CurrentResultSetProvider viewer;
	
	/**
	 * Creates a new RepeatSearchAction instance.
	 * @param viewer the provider of the current result set to search again
	 */
	public RepeatSearchAction(CurrentResultSetProvider viewer) {
		super("Search Again");
		setToolTipText("Search Again");
		setImageDescriptor(SCAnalyzerUIPlugin.getImageDescriptor("elcl16/search_again.gif"));
		this.viewer = viewer;
		// The viewer keeps this action as a listener until dispose is called.
		viewer.addCurrentResultSetListener(this);
		update();
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable#dispose()
	 */
	public void dispose() {
		viewer.removeCurrentResultSetListener(this);
	}

	private void update() {
		setEnabled(viewer.getCurrentResultSet() != null);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Recheck first so the search repeats only when the viewer has a non-null current set.
		update();
		
		if (!isEnabled())
			return;
		
		SimilarCodeUIFacade.refreshSimilarCodeLocations(viewer.getCurrentResultSet(), null);
	}
/* (non-Javadoc)
 * @see com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener#currentResultSetChanged(com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider, com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet)
 */
public void currentResultSetChanged(CurrentResultSetProvider provider, SimilarCodeResultSet previousResultSet) {
	// Any change of the current set, including to none, refreshes enablement.
	update();
}
}
