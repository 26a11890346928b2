package com.lanrivia.assist.eclipse.core.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fills in fields of the dialog that is open, such as one a workbench action opens.
 */
public class DialogUtil
{
  /**
   * Sets the text of a text field of the active dialog.
   *
   * @param index the position of the field among the dialog's text fields, in the order they were created
   * @param text the new text
   * @return whether the dialog has such a field
   */
  public static boolean setDialogTextField(int index, String text)
  {
    Display display = Display.getCurrent();
    Shell shell = display == null ? null : display.getActiveShell();
    if (shell == null) return false;
    List<Text> fields = new ArrayList<Text>();
    collectTextFields(shell, fields);
    if (index < 0 || index >= fields.size()) return false;
    Text field = fields.get(index);
    field.setText(text);
    field.selectAll();
    return true;
  }

  private static void collectTextFields(Composite parent, List<Text> fields)
  {
    Control[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++)
    {
      if (children[i] instanceof Text)
        fields.add((Text) children[i]);
      else if (children[i] instanceof Composite)
        collectTextFields((Composite) children[i], fields);
    }
  }
}
