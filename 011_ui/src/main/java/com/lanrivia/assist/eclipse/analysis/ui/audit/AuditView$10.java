package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$10 extends SelectionAdapter {

	final AuditView view;

	AuditView$10(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Refreshes the explanation first, then the enabled state of the actions.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.updateExplanation();
		view.updateActions();
	}
}
