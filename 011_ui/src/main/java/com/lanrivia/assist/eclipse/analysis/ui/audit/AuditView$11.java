package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class AuditView$11 extends KeyAdapter {

	final AuditView view;

	AuditView$11(AuditView auditView) {
		super();
		this.view = auditView;
	}

	/**
	 * Modifier masks are compared with ==, so holding any extra modifier key leaves the key
	 * unhandled.
	 */
	public void keyReleased(KeyEvent event) {
		// This key is checked before any modifier case, so it acts whatever modifiers are held.
		if (event.character == 0x7f)
			view.removeSelectedViolations();
		else if (event.stateMask == 262144 && event.character == 1) {
			view.tree.selectAll();
			view.treeViewer.refresh();
		}
		else if (event.stateMask == 262144 && event.character == 3)
			view.copyResultsToClipboard();
		else if (event.stateMask == 262144 && event.character == 5)
			view.showNextViolation();
		else if (event.stateMask == 393216 && event.character == 5)
			view.showPreviousViolation();
	}
}
