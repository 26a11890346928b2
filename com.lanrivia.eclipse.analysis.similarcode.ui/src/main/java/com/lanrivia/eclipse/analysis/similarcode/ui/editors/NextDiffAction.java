/*
 * An action whose run calls the viewer's navigate with all three flags set to true.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jface.action.Action;

class NextDiffAction extends Action {
	private final TextMergeViewer viewer;
	NextDiffAction(TextMergeViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void run() {
		viewer.navigate(true, true, true);
	}
}
