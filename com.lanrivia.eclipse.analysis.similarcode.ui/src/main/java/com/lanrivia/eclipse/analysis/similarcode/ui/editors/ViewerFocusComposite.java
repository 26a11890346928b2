package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.swt.widgets.Composite;

/** This class is used to set the focus to the content merge viewer. */
/*package*/ class ViewerFocusComposite extends Composite {
  final ContentMergeViewer viewer;

  /*package*/ViewerFocusComposite(ContentMergeViewer viewer, Composite parent, int style) {
    super(parent, style);
    this.viewer = viewer;
  }

  /**
   * Focus requests go to the viewer; its result is returned as this composite's answer.
   */
  @Override
  public boolean setFocus() {
    return viewer.internalSetFocus();
  }
}
