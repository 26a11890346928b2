package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$25 extends SelectionAdapter {

	final AuditView view;

	AuditView$25(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Delegates entirely to the view's explainViolation.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.explainViolation();
	}
}
