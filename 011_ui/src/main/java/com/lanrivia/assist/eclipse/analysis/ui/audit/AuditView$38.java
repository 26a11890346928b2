package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;

import org.eclipse.jface.action.Action;

class AuditView$38 extends Action {
	final AuditView view;
	AuditView$38(AuditView auditView) {
		this.view = auditView;
	}
	/**
	 * Stops listening to the shown set first, then drops it from the manager.
	 */
	public void run() {
		view.violationSet.removeAuditViolationSetListener(view);
		AuditManager.getInstance().removeAnalysisResult(view.violationSet);
	}
}
