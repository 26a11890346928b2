package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuditRuleGroupOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.writer.HTMLAuditWriter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$15 extends SelectionAdapter {

	final AuditView view;

	AuditView$15(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Exports as HTML grouped by audit rule group; a new writer is made for every export.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = new HTMLAuditWriter();
		view.exportResults("html", writer, AuditResultByAuditRuleGroupOrganizer.getInstance());
	}
}
