package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$12 extends SelectionAdapter {

	final AuditView view;

	AuditView$12(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Delegates to the view's goToFile; no checks are made here.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.goToFile();
	}
}
