package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.compare.internal.BufferedCanvas;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

class CenterCanvas extends BufferedCanvas {
	private final TextMergeViewer viewer;

	CenterCanvas(TextMergeViewer viewer, Composite parent, int style) {
		super(parent, style);
		this.viewer = viewer;
	}

	/**
	 * Painting of the area between the two texts is left to the viewer's center painter.
	 */
	@Override
	public void doPaint(GC gc) {
		viewer.centerPainter.paintCenter(this, gc);
	}
}
