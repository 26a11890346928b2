package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisManagerEvent;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

class AuditView$2 implements Runnable {

	final AuditView.AuditWatcher watcher;

	private final AnalysisManagerEvent event;

	AuditView$2(AuditView.AuditWatcher watcher, AnalysisManagerEvent event) {
		super();
		this.watcher = watcher;
		this.event = event;
	}

	public void run() {
		if (watcher.view.tree.isDisposed())
			return;
		// && binds tighter than ||, so the set is also shown whenever it is the one already
		// displayed, whatever the hint or window.
		if (event.getShowHint() && CodeProUI.isTopWindow(watcher.view) || event.getAnalysisResult() == watcher.view.violationSet)
			watcher.view.viewViolationSet((AuditViolationSet) event.getAnalysisResult());
		watcher.view.updateActions();
	}
}
