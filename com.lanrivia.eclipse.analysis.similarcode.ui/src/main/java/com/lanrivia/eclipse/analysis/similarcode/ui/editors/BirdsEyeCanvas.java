/*
 * A double-buffered canvas that hands all painting to the viewer's paintSides. It passes the
 * source viewer and canvas found at its own index in the viewer's bundles and canvases arrays,
 * plus its right-align flag.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

class BirdsEyeCanvas extends Canvas {

  private final TextMergeViewer viewer;
  private final int index;
  private final boolean rightAlignBirdsEyeView;

  BirdsEyeCanvas(TextMergeViewer viewer, Composite parent, int style, int index, boolean rightAlignBirdsEyeView) {
    // The caller's style is combined with SWT.DOUBLE_BUFFERED, so each repaint is drawn offscreen
    // first.
    super(parent, style | SWT.DOUBLE_BUFFERED);
    this.viewer = viewer;
    this.index = index;
    this.rightAlignBirdsEyeView = rightAlignBirdsEyeView;
    addPaintListener(e -> doPaint(e.gc));
  }

  public void doPaint(GC gc) {
    viewer.paintSides(gc, viewer.bundles[this.index].getSourceViewer(), viewer.canvases[this.index], rightAlignBirdsEyeView);
  }
}
