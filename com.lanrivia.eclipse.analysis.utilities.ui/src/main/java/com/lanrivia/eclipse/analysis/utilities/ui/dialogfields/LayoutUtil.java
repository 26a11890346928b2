package com.lanrivia.eclipse.analysis.utilities.ui.dialogfields;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Lays out dialog fields in a composite.
 */
public class LayoutUtil
{
  private LayoutUtil()
  {
  }

  /**
   * Creates the controls of the fields in the parent, one field a row, with each label above or
   * beside its control, and gives each control at least the minimal size.
   */
  public static void doDefaultLayout(Composite parent, DialogField[] fields, boolean labelOnTop, int minWidth, int minHeight)
  {
    int columns = labelOnTop ? 1 : 2;
    GridLayout layout = new GridLayout(columns, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    parent.setLayout(layout);

    for (int i = 0; i < fields.length; i++)
    {
      Label label = fields[i].getLabelControl(parent);
      Control control = fields[i].getMainControl(parent);
      GridData labelData = new GridData(labelOnTop ? GridData.FILL_HORIZONTAL : GridData.VERTICAL_ALIGN_BEGINNING);
      if (control == null)
        labelData.horizontalSpan = columns;
      label.setLayoutData(labelData);
      if (control != null)
      {
        GridData controlData = new GridData(GridData.FILL_BOTH);
        controlData.widthHint = minWidth;
        controlData.heightHint = minHeight;
        control.setLayoutData(controlData);
      }
    }
  }
}
