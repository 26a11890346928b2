/*
 * A mouse listener bound to one part: every mouse-down makes the viewer run handleSelectionChanged
 * for that part, the same call the key listener makes on each key press.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * custom forwarding
 */
class PartMouseListener extends MouseAdapter {
	private final TextMergeViewer viewer;
	private final MergeSourceViewer part;
	PartMouseListener(TextMergeViewer viewer, final MergeSourceViewer part) {
		this.viewer = viewer;
		this.part = part;
	}
	@Override
	public void mouseDown(MouseEvent e) {
		viewer.handleSelectionChanged(part);
	}
}
