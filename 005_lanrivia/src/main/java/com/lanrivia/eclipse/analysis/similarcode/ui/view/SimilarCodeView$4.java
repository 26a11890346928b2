package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SimilarCodeView$4 extends SelectionAdapter {
	final SimilarCodeView view;

	SimilarCodeView$4(SimilarCodeView view) {
		this.view = view;
	}

	/**
	 * Every selection change in the tree re-evaluates which actions are enabled.
	 */
	public void widgetSelected(SelectionEvent event) {
		view.updateActions();
	}
}
