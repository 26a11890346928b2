/*
 * A mouse listener for the side at one index. On mouse-down it asks the viewer for the diff at the
 * click's y coordinate in that side's source viewer, then makes it current with the flag false.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * custom forwarding
 */
class SideMouseListener extends MouseAdapter {
  private final TextMergeViewer viewer;
  private final int index;
  SideMouseListener(TextMergeViewer viewer, final int index) {
    this.viewer = viewer;
    this.index = index;
  }
  @Override
  public void mouseDown(MouseEvent e) {
    viewer.setCurrentDiff2(viewer.findDiffToActivateOnSideClick(viewer.bundles[this.index].getSourceViewer(), e.y), false);
  }
}
