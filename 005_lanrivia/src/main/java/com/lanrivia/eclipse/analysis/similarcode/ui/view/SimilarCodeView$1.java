package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent;

class SimilarCodeView$1 implements Runnable {
	final SimilarCodeView.SimilarCodeWatcher watcher;
	private final SimilarCodeManagerEvent val$event;

	SimilarCodeView$1(SimilarCodeView.SimilarCodeWatcher watcher, SimilarCodeManagerEvent event) {
		this.watcher = watcher;
		val$event = event;
	}

	public void run() {
		// Switches to the event's first result set only when this view is the top window. Actions
		// are updated either way.
		if (CodeProUI.isTopWindow(watcher.view)) {
			watcher.view.setCurrentResultSet(val$event.getResultSets()[0]);
		}
		watcher.view.updateActions();
	}
}
