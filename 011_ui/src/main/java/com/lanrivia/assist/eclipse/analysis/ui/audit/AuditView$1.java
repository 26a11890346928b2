package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

class AuditView$1 implements Runnable {

	final AuditView.AuditWatcher watcher;

	private final AnalysisManagerEvent event;

	AuditView$1(AuditView.AuditWatcher watcher, AnalysisManagerEvent event) {
		super();
		this.watcher = watcher;
		this.event = event;
	}

	public void run() {
		// The view may be closed by the time this runs, so nothing is touched once its tree is
		// disposed.
		if (watcher.view.tree.isDisposed())
			return;
		// Actions are refreshed even when the set is not shown.
		if (event.getShowHint() && CodeProUI.isTopWindow(watcher.view))
			watcher.view.viewViolationSet((AuditViolationSet) event.getAnalysisResult());
		watcher.view.updateActions();
	}
}
