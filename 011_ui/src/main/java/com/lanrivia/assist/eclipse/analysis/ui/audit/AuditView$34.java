package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

class AuditView$34 extends Action {
	final AuditView view;
	AuditView$34(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Action that steps to the previous violation through the view.
	 */
	public void run() {
		view.showPreviousViolation();
	}
}
