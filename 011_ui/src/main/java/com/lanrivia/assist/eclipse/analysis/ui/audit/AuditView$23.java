package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuthorOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditWriter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$23 extends SelectionAdapter {

	final AuditView view;

	AuditView$23(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Emails results as HTML grouped by author; a new writer is made for every send.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = new HTMLAuditWriter();
		view.emailResults("html", writer, AuditResultByAuthorOrganizer.getInstance());
	}
}
