package com.lanrivia.eclipse.analysis.audit.rule.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditPreferencePage;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSetRulesPanel;
import com.lanrivia.eclipse.analysis.audit.rule.struts.AvoidUsingInstanceFieldsAuditRule;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Struts instance fields rule selected in the audit preferences shows its editor from the
 * Struts editor plug-in, and the page saves the editor's check box into the rule set.
 */
public class StrutsRuleEditorTest
{
  private static final String RULE = "com.lanrivia.assist.eclipse.struts.avoidFieldsInActionClasses";

  @Test
  public void theInstanceFieldsEditorSavesIgnoreFinal()
  {
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
      "com.lanrivia.assist.eclipse.analysis.auditPreferencePage", null, null);
    dialog.setBlockOnOpen(false);
    dialog.open();
    try
    {
      AuditPreferencePage page = (AuditPreferencePage) dialog.getSelectedPage();
      AuditRuleSetRulesPanel panel = page.getAuditRuleSetRulesPanel();
      String setName = panel.getAuditRuleSet().getName();
      Tree tree = (Tree) find(panel, null);
      TreeItem item = findRule(tree.getItems());
      assertNotNull(item);
      tree.setSelection(item);
      tree.notifyListeners(SWT.Selection, null);
      Button ignoreFinal = (Button) find(panel, "Don't flag final variables");
      assertNotNull("no check box: the editor of 038 did not open", ignoreFinal);
      boolean wanted = !ignoreFinal.getSelection();
      ignoreFinal.setSelection(wanted);

      assertTrue(page.performOk());

      AvoidUsingInstanceFieldsAuditRule rule = (AvoidUsingInstanceFieldsAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(RULE);
      assertEquals(wanted, rule.getIgnoreFinal());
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
      if (item.getData() instanceof AuditRule && RULE.equals(((AuditRule) item.getData()).getPreferenceIdentifier()))
        return item;
      TreeItem found = findRule(item.getItems());
      if (found != null) return found;
    }
    return null;
  }

  /** The rule tree when text is null, else the button with that text. */
  private static Control find(Control control, String text)
  {
    if (text == null ? control instanceof Tree : control instanceof Button && text.equals(((Button) control).getText()))
      return control;
    if (control instanceof Composite)
      for (Control child : ((Composite) control).getChildren())
      {
        Control found = find(child, text);
        if (found != null) return found;
      }
    return null;
  }
}
