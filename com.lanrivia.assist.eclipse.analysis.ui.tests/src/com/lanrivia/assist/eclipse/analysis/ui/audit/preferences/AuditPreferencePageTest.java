package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The audit preference page opens from the id that the audit view and the main menu use.
 */
public class AuditPreferencePageTest
{
  @Test
  public void thePageOpensFromItsId()
  {
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
      "com.lanrivia.assist.eclipse.analysis.auditPreferencePage", null, null);
    dialog.setBlockOnOpen(false);
    dialog.open();
    try
    {
      assertTrue(String.valueOf(dialog.getSelectedPage()), dialog.getSelectedPage() instanceof AuditPreferencePage);
    }
    finally
    {
      dialog.close();
    }
  }
}
