package com.lanrivia.eclipse.analysis.utilities.ui.widget;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.widgets.Composite;

/**
 * A button that shows a color and lets the user pick another.
 */
public class ColorEditor extends ColorSelector
{
  public ColorEditor(Composite parent)
  {
    super(parent);
  }
}
