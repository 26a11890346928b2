package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$26 extends SelectionAdapter {

	final AuditView view;

	AuditView$26(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Button handler that hands rule disabling to the view.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.disableRules();
	}
}
