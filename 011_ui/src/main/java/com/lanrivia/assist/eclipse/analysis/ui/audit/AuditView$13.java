package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$13 extends SelectionAdapter {

	final AuditView view;

	private final AuditResultWriterDescriptor descriptor;

	AuditView$13(AuditView auditView, AuditResultWriterDescriptor descriptor) {
		super();
		this.view = auditView;
		this.descriptor = descriptor;
	}

	/**
	 * A new writer is made per click; if the descriptor yields null, the click does nothing and
	 * shows no message.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = descriptor.createWriter();
		if (writer != null)
			view.copyResults(writer);
	}
}
