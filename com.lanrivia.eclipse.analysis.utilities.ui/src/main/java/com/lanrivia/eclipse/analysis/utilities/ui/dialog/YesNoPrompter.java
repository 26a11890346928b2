package com.lanrivia.eclipse.analysis.utilities.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A Yes/No dialog with an optional field displayed in the button-bar.
 */
public class YesNoPrompter extends MessageDialog
{
  /**
   * These values are indices into BUTTON_NAMES, which is also what open() returns for the button
   * pressed. Any other return code counts as No.
   */
  public static final int YES_ID = 0;
  public static final int NO_ID = 1;

  public static boolean confirm(Shell shell, String dialogTitle, String dialogMessage, boolean defaultYes)
  {
    // Make the dialog 
    YesNoPrompter prompter = new YesNoPrompter(shell, dialogTitle, dialogMessage, defaultYes ? YES_ID : NO_ID);
    
    // Returns true if the user prompted Yes
    return prompter.open() == YES_ID;
  }
  
  public YesNoPrompter(Shell shell, String dialogTitle, String dialogMessage, int defaultIndex)
  {
    // No title image is passed. The default button is chosen by index into BUTTON_NAMES.
    super(shell, dialogTitle, null, dialogMessage, MessageDialog.QUESTION, BUTTON_NAMES, defaultIndex);
  }

  /**
   * The field goes in the left column and the standard buttons in the right. The composite spans
   * two columns of the parent layout.
   */
  protected Control createButtonBar(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NULL);

    // Two columns
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);

    GridData data = new GridData();
    data.horizontalSpan = 2;
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    composite.setLayoutData(data);

    // Add an optional field on the left to the button bar
    Control field = createButtonBarField(composite);
    data = new GridData();
    data.horizontalIndent = 8;
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    // The field fills and grabs the extra width, pushing the buttons to the right.
    field.setLayoutData(data);

    // Create the regular buttons
    Control buttonBar = super.createButtonBar(composite);
    ((GridData)buttonBar.getLayoutData()).horizontalSpan = 1;

    return buttonBar;
  }

  /**
   * @param parent the button bar to contain the field
   * @return an optional field to go into the button bar.
   * Base class returns a Label widget with no text.
   * Override to change this behavior.
   */
  protected Control createButtonBarField(Composite parent)
  {
    // Overrides must return a non-null control, because createButtonBar sets layout data on it.
    return new Label(parent, SWT.NULL);
  }

  public boolean isClosed()
  {
    // This also reports true before the dialog has been opened, when there is no shell yet.
    Shell shell = getShell();
    if (shell == null || shell.isDisposed())
      return true;

    return false;
  }

  private static final String YES_LABEL = IDialogConstants.YES_LABEL;
  private static final String NO_LABEL = IDialogConstants.NO_LABEL;
  private static final String[] BUTTON_NAMES = new String[] { YES_LABEL, NO_LABEL };
}
