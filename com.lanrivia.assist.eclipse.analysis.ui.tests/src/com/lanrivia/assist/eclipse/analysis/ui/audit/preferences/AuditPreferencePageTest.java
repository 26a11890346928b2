package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.UseForLoopAuditRule;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The audit preference page opens from the id that the audit view and the main menu use, and
 * saves what a rule editor changes into the rule set.
 */
public class AuditPreferencePageTest
{
  private static final String USE_FOR_LOOP = "com.lanrivia.assist.eclipse.audit.useForLoop";

  private static PreferenceDialog openDialog()
  {
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
      "com.lanrivia.assist.eclipse.analysis.auditPreferencePage", null, null);
    dialog.setBlockOnOpen(false);
    dialog.open();
    return dialog;
  }

  @Test
  public void thePageOpensFromItsId()
  {
    PreferenceDialog dialog = openDialog();
    try
    {
      assertTrue(String.valueOf(dialog.getSelectedPage()), dialog.getSelectedPage() instanceof AuditPreferencePage);
    }
    finally
    {
      dialog.close();
    }
  }

  @Test
  public void thePageSavesAChangedRuleParameterIntoTheRuleSet()
  {
    PreferenceDialog dialog = openDialog();
    try
    {
      AuditPreferencePage page = (AuditPreferencePage) dialog.getSelectedPage();
      AuditRuleSetRulesPanel panel = page.getAuditRuleSetRulesPanel();
      String setName = panel.getAuditRuleSet().getName();
      TreeItem item = findRule(panel.ruleTree.getItems());
      assertNotNull(item);
      panel.ruleTree.setSelection(item);
      panel.updateEditorAndDescription();
      Button onlyIterator = findButton(panel, "Only flag while loops involving an iterator");
      assertNotNull(onlyIterator);
      onlyIterator.setSelection(true);

      assertTrue(page.performOk());

      UseForLoopAuditRule rule = (UseForLoopAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(USE_FOR_LOOP);
      assertTrue(rule.getFlagIterator());
      assertFalse(rule.getFlagAll());
    }
    finally
    {
      dialog.close();
    }
  }

  private static TreeItem findRule(TreeItem[] items)
  {
    for (TreeItem item : items)
    {
      if (item.getData() instanceof AuditRule && USE_FOR_LOOP.equals(((AuditRule) item.getData()).getPreferenceIdentifier()))
        return item;
      TreeItem found = findRule(item.getItems());
      if (found != null) return found;
    }
    return null;
  }

  private static Button findButton(Control control, String text)
  {
    if (control instanceof Button && text.equals(((Button) control).getText()))
      return (Button) control;
    if (control instanceof Composite)
      for (Control child : ((Composite) control).getChildren())
      {
        Button found = findButton(child, text);
        if (found != null) return found;
      }
    return null;
  }
}
