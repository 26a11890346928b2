package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriter;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditView$24 extends SelectionAdapter {

	final AuditView view;

	private final AuditResultWriterDescriptor descriptor;

	AuditView$24(AuditView auditView, AuditResultWriterDescriptor descriptor) {
		super();
		this.view = auditView;
		this.descriptor = descriptor;
	}

	/**
	 * The extension comes from the descriptor and the grouping from the view's current organizer;
	 * a null writer means nothing happens.
	 */
	public void widgetSelected(SelectionEvent event) {
		AuditResultWriter writer = descriptor.createWriter();
		if (writer != null)
			view.exportResults(descriptor.getFileExtension(), writer, view.getOrganizer());
	}
}
