package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the audit preference page.
 */
class AuditView$42 extends Action
{
  final AuditView view;

  AuditView$42(AuditView view, String text)
  {
    super(text);
    this.view = view;
  }

  public void run()
  {
    // Both trailing nulls use the defaults; the page id must match a registered preference page.
    final Dialog dlg = 
        PreferencesUtil.createPreferenceDialogOn(
            CodeProUI.getShell(),
            "com.lanrivia.assist.eclipse.analysis.auditPreferencePage",
            null,
            null);
    // Nothing opens if no dialog could be created.
    if (dlg != null)
      dlg.open();
  }
}
