package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuthorOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditWriter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$18 extends SelectionAdapter {

	final AuditView view;

	AuditView$18(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Exports as HTML grouped by author; a new writer is made for every export.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = new HTMLAuditWriter();
		view.exportResults("html", writer, AuditResultByAuthorOrganizer.getInstance());
	}
}
