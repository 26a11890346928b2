/*
 * Removes every result set from the global manager. The action listens to the manager for added
 * and removed result sets and stays enabled only while the manager has results. The constructor
 * registers the listener, so dispose must be called to unregister it.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.jface.action.Action;

/**
 * An action that will remove all of the current result sets.
 */
public class RemoveAllResultSetsAction extends Action implements SimilarCodeResultsListener, IDisposable {

	private static final String TITLE = "Remove All Results";

	/**
	 * Constructor for the RemoveAllResultSetsAction.
	 */
	public RemoveAllResultSetsAction() {
		super(TITLE);
		setToolTipText(TITLE);
		setImageDescriptor(SCAnalyzerUIPlugin.getImageDescriptor("elcl16/search_remall.gif")); //$NON-NLS-1$
		// The listener added here stays registered until dispose removes it.
		SimilarCodeResultsManager.getInstance().addListener(this);
		update();
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable#dispose()
	 */
	public void dispose() {
		SimilarCodeResultsManager.getInstance().removeListener(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		update();
		
		// The enabled state is refreshed before acting, so a stale flag cannot trigger removal
		// when the manager is already empty.
		if (!isEnabled())
			return;
			
		SimilarCodeResultsManager.getInstance().removeAllResultSets();
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener#addedResultSets(com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent)
	 */
	public void addedResultSets(SimilarCodeManagerEvent event) {
		update();
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener#removedResultSets(com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent)
	 */
	public void removedResultSets(SimilarCodeManagerEvent event) {
		update();
	}
	
	private void update() {
		setEnabled(SimilarCodeResultsManager.getInstance().hasResults());
	}


}
