/*
 * A key listener bound to one part: every key press makes the viewer run handleSelectionChanged
 * for that part, the same call the mouse listener makes on mouse-down.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * custom forwarding
 */
class PartKeyListener extends KeyAdapter {
	private final TextMergeViewer viewer;
	private final MergeSourceViewer part;
	PartKeyListener(TextMergeViewer viewer, final MergeSourceViewer part) {
		this.viewer = viewer;
		this.part = part;
	}
	@Override
	public void keyPressed(KeyEvent e) {
		viewer.handleSelectionChanged(part);
	}
}
