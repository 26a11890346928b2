package com.lanrivia.eclipse.analysis.utilities.ui.dialogfields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A labelled field of a dialog. Its controls are created on demand, and
 * {@link LayoutUtil#doDefaultLayout} lays them out.
 */
public class DialogField
{
  private String labelText = ""; //$NON-NLS-1$
  private Label label;

  public void setLabelText(String labelText)
  {
    this.labelText = labelText;
    if (label != null && !label.isDisposed())
      label.setText(labelText);
  }

  /**
   * Returns the label of the field, created in the parent on the first call.
   */
  public Label getLabelControl(Composite parent)
  {
    if (label == null)
    {
      label = new Label(parent, SWT.LEFT | SWT.WRAP);
      label.setFont(parent.getFont());
      label.setText(labelText);
    }
    return label;
  }

  /**
   * Returns the control that holds the field's value, created in the parent on the first call, or
   * <code>null</code> for a field that is only a label.
   */
  protected Control getMainControl(Composite parent)
  {
    return null;
  }
}
