package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

class AuditView$36 extends Action {
	final AuditView view;
	AuditView$36(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Another entry point to the same selected-violation removal.
	 */
	public void run() {
		view.removeSelectedViolations();
	}
}
