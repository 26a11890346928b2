/*
 * Lets the user pick one SWT version from a read-only combo filled from the VERSIONS table. When
 * OK is pressed, it hands the chosen pair of major and minor numbers to the styles editor. Cancel
 * leaves the editor untouched.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.uiSpecific;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the SWT version whose default widget styles replace the ones being edited.
 */
public class UseValidSWTStylesAuditRuleVersionDialog extends Dialog
{
  /**
   * The versions whose defaults the rule knows, as major and minor numbers.
   */
  private static final int[][] VERSIONS = {{2, 0}, {2, 1}, {3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5}};

  private final UseValidSWTStylesAuditRuleEditor editor;
  /**
   * Created in createDialogArea and read in okPressed.
   */
  private Combo versionCombo;

  public UseValidSWTStylesAuditRuleVersionDialog(Shell parentShell, UseValidSWTStylesAuditRuleEditor editor)
  {
    super(parentShell);
    this.editor = editor;
  }

  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Choose SWT Version");
  }

  protected Control createDialogArea(Composite parent)
  {
    Composite composite = (Composite) super.createDialogArea(parent);
    // Two columns, so the label and the combo sit side by side.
    composite.setLayout(new GridLayout(2, false));
    new Label(composite, SWT.NONE).setText("Reset the styles to the defaults of SWT");
    versionCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    for (int i = 0; i < VERSIONS.length; i++)
      versionCombo.add(VERSIONS[i][0] + "." + VERSIONS[i][1]);
    // Preselects the last entry, 3.5, so the combo has a selection when OK is pressed.
    versionCombo.select(VERSIONS.length - 1);
    return composite;
  }

  protected void okPressed()
  {
    // The editor call comes before super.okPressed, which closes the dialog and disposes the
    // combo, so the selection could not be read after it.
    editor.choosenSWTVersion(VERSIONS[versionCombo.getSelectionIndex()]);
    super.okPressed();
  }
}
