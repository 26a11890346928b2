package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

class AuditView$33 extends Action {
	final AuditView view;
	AuditView$33(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Action that steps to the next violation through the view.
	 */
	public void run() {
		view.showNextViolation();
	}
}
