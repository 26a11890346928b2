package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;

import org.eclipse.jface.action.Action;

class AuditView$39 extends Action {
	final AuditView view;
	AuditView$39(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Clears every result set in the manager, not just the one shown.
	 */
	public void run() {
		AuditManager.getInstance().removeAllAnalysisResults();
	}
}
