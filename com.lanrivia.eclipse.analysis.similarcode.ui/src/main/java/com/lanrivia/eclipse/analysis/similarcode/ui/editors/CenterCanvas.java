/*
 * A double-buffered canvas whose paint events all go to the viewer's centerPainter, which receives
 * this canvas and the event's graphics context.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

class CenterCanvas extends Canvas {
	private final TextMergeViewer viewer;

	CenterCanvas(TextMergeViewer viewer, Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.viewer = viewer;
		addPaintListener(e -> doPaint(e.gc));
	}

	public void doPaint(GC gc) {
		viewer.centerPainter.paintCenter(this, gc);
	}
}
