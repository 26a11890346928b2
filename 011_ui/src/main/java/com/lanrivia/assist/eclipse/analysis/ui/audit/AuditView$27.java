package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$27 extends SelectionAdapter {

	final AuditView view;

	AuditView$27(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Button handler; configuring the rule is left to the view.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.configureRule();
	}
}
