/*
 * An action whose run calls the viewer's navigate with the first flag false and the other two
 * true.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jface.action.Action;

class PreviousDiffAction extends Action {
	private final TextMergeViewer viewer;
	PreviousDiffAction(TextMergeViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void run() {
		viewer.navigate(false, true, true);
	}
}
