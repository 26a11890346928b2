/*
 * Keeps the current result set of one ResultSetsViewer and of the global
 * SimilarCodeCurrentResultSetManager equal in both directions by listening to both. A change from
 * either side is copied to the other. The executing flag drops the echo that this copy raises on
 * the side that was just updated. dispose detaches from both providers.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCurrentResultSetManager;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetsViewer;

/**
 * Keeps a ResultSetsViewer in sync with the 
 * SimilarCodeCurrentResultSetManager.
 */
public final class ViewerCurrentResultSetSynchronizer implements 
		CurrentResultSetListener,
		IDisposable {
	
	private final ResultSetsViewer viewer;
	
	// this variable serves to guard against infinite mutual recursion.
	private boolean executing = false;
	
	
	public ViewerCurrentResultSetSynchronizer(ResultSetsViewer viewer) {
		this.viewer = viewer;
		
		viewer.addCurrentResultSetListener(this);
		SimilarCodeCurrentResultSetManager.instance().
				addCurrentResultSetListener(this);
	}
	
	
	public void currentResultSetChanged(CurrentResultSetProvider provider, SimilarCodeResultSet previousResultSet) {
		// The set pushed to the other side notifies this listener again. Returning here ends that
		// round trip instead of bouncing the set back and forth.
		if(executing) return;
		try {
			executing = true;
			if(provider == SimilarCodeCurrentResultSetManager.instance()) {
				viewer.setCurrentResultSet(provider.getCurrentResultSet());
			}
			else if(provider == viewer) {
				SimilarCodeCurrentResultSetManager.instance().
					setCurrentResultSet(provider.getCurrentResultSet());
			}
			else {
				// The constructor subscribes only to the manager and this viewer, so no other
				// provider is expected here.
				throw new AssertionError("Unreachable");
			}
		}
		finally {
			executing = false;
		}
	}
	
	
	public void dispose() {
		viewer.removeCurrentResultSetListener(this);
		SimilarCodeCurrentResultSetManager.instance().
			removeCurrentResultSetListener(this);
	}
	
	
}
