package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuditRuleGroupOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditWriter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$20 extends SelectionAdapter {

	final AuditView view;

	AuditView$20(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Emails results as HTML grouped by audit rule group; a new writer is made for every send.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = new HTMLAuditWriter();
		view.emailResults("html", writer, AuditResultByAuditRuleGroupOrganizer.getInstance());
	}
}
