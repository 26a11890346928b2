package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

class AuditView$30 extends Action {
	final AuditView view;
	AuditView$30(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Menu action sharing the removal path with the delete key handler.
	 */
	public void run() {
		view.removeSelectedViolations();
	}
}
