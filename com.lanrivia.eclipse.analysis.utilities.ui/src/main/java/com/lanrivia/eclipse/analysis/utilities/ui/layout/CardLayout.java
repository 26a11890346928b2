package com.lanrivia.eclipse.analysis.utilities.ui.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stacks the children of a composite on top of each other and shows one at a time. Each child is
 * named by its layout data, and {@link #show(String)} brings the child of that name to the front.
 */
public class CardLayout extends Layout
{
  private final Composite composite;
  private String currentName;

  public CardLayout(Composite composite)
  {
    this.composite = composite;
  }

  /**
   * Shows the child whose layout data equals the name and hides all others.
   */
  public void show(String name)
  {
    currentName = name;
    layout(composite, false);
  }

  protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache)
  {
    int width = 0;
    int height = 0;
    Control[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++)
    {
      Point size = children[i].computeSize(wHint, hHint, flushCache);
      width = Math.max(width, size.x);
      height = Math.max(height, size.y);
    }
    return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
  }

  protected void layout(Composite parent, boolean flushCache)
  {
    Rectangle area = parent.getClientArea();
    Control[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++)
    {
      boolean shown = currentName != null && currentName.equals(children[i].getLayoutData());
      if (shown)
        children[i].setBounds(area);
      children[i].setVisible(shown);
    }
  }
}
