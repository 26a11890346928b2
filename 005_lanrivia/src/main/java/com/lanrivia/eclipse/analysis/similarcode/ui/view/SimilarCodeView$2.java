package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;

class SimilarCodeView$2 implements Runnable {
	final SimilarCodeView.SimilarCodeWatcher watcher;

	SimilarCodeView$2(SimilarCodeView.SimilarCodeWatcher watcher) {
		this.watcher = watcher;
	}

	public void run() {
		SimilarCodeResultSet[] resultSets = SimilarCodeResultsManager.getInstance().getResults();
		// With no results the view is cleared. Otherwise the last entry of the results array is
		// shown.
		if (resultSets.length == 0) {
			watcher.view.setCurrentResultSet(null);
		} else {
			watcher.view.setCurrentResultSet(resultSets[resultSets.length - 1]);
		}
		watcher.view.updateActions();
	}
}
