package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.action.Action;

class AuditView$35 extends Action {
	final AuditView view;
	AuditView$35(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Action counterpart of the go-to-file button; delegates to the view.
	 */
	public void run() {
		view.goToFile();
	}
}
