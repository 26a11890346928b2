package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;

class AuditView$3 implements Runnable {

	final AuditView.AuditWatcher watcher;

	AuditView$3(AuditView.AuditWatcher watcher) {
		super();
		this.watcher = watcher;
	}

	public void run() {
		if (watcher.view.tree.isDisposed())
			return;
		// Every result is cast to AuditViolationSet, so any other result type would throw here.
		AnalysisResultSet violationSets[] = AuditManager.getInstance().getAnalysisResults();
		// Shows the most recent set, or clears the view with null when none remain.
		if (violationSets.length == 0)
			watcher.view.viewViolationSet(null);
		else
			watcher.view.viewViolationSet((AuditViolationSet) violationSets[violationSets.length - 1]);
		watcher.view.updateActions();
	}
}
