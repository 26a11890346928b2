package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByResourceOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditWriter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$22 extends SelectionAdapter {

	final AuditView view;

	AuditView$22(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Emails results as HTML grouped by resource; a new writer is made for every send.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = new HTMLAuditWriter();
		view.emailResults("html", writer, AuditResultByResourceOrganizer.getInstance());
	}
}
