package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

class AuditView$37 extends Action {
	final AuditView view;
	AuditView$37(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Refreshes only the selected set; the view decides what that means.
	 */
	public void run() {
		view.refreshSelectedViolationSet();
	}
}
