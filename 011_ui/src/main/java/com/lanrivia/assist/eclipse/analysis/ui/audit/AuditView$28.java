package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$28 extends SelectionAdapter {

	final AuditView view;

	AuditView$28(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Button handler that asks the view to create a task.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.createTask();
	}
}
