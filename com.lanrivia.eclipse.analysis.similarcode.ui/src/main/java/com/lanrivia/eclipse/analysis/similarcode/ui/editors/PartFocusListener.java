/*
 * A focus listener bound to one source viewer part. On focus gain it stores that part as the
 * viewer's fFocusPart and connects the global actions to it. On focus loss it passes null, which
 * disconnects them but leaves fFocusPart unchanged.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * custom forwarding
 */
class PartFocusListener extends FocusAdapter {
	private final TextMergeViewer viewer;
	private final MergeSourceViewer part;
	PartFocusListener(TextMergeViewer viewer, final MergeSourceViewer part) {
		this.viewer = viewer;
		this.part = part;
	}
	@Override
	public void focusGained(FocusEvent fe) {
		viewer.fFocusPart = part;
		viewer.connectGlobalActions(viewer.fFocusPart);
	}
	@Override
	public void focusLost(FocusEvent fe) {
		viewer.connectGlobalActions(null);
	}
}
