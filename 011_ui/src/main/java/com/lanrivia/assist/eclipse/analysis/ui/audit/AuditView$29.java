package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$29 extends SelectionAdapter {

	final AuditView view;

	AuditView$29(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Same removal as the delete key and the remove actions.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.removeSelectedViolations();
	}
}
