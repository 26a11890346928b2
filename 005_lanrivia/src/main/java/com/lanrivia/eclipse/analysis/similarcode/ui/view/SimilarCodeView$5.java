package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SimilarCodeView$5 extends KeyAdapter {
	final SimilarCodeView view;

	SimilarCodeView$5(SimilarCodeView view) {
		this.view = view;
	}

	public void keyReleased(KeyEvent event) {
		// Ignores DEL, and ignores any modifier state other than exactly MOD1.
		if (event.character == '\u007F' || event.stateMask != SWT.MOD1) {
			return;
		}
		// Ctrl+A selects all items
		if (event.character == 1) {
			view.tree.selectAll();
			// Refreshes so the viewer picks up the selection made directly on the tree.
			view.treeViewer.refresh();
		}
	}
}
