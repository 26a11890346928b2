package com.lanrivia.eclipse.analysis.audit.webservices.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditPreferencePage;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSetRulesPanel;
import com.lanrivia.eclipse.analysis.audit.webservices.NamingConventionAuditRule;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * A web services rule selected in the audit preferences shows its editor from the editors' plug-in,
 * and the page saves what that editor changes into the rule set.
 */
public class WebServicesRuleEditorTest
{
  private static final String RULE = "com.lanrivia.eclipse.analysis.audit.webservices.serviceNamingConvention";

  @Test
  public void theServiceNamingEditorSavesItsWords()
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
      Tree tree = (Tree) find(panel, Tree.class);
      TreeItem item = findRule(tree.getItems());
      assertNotNull(item);
      tree.setSelection(item);
      tree.notifyListeners(SWT.Selection, null);
      List words = (List) find(panel, List.class);
      assertNotNull("no words list: the editor of 030 did not open", words);
      words.add("Zebra");

      assertTrue(page.performOk());

      NamingConventionAuditRule rule = (NamingConventionAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(RULE);
      assertTrue(Arrays.toString(rule.getWords()), Arrays.asList(rule.getWords()).contains("Zebra"));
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

  private static Control find(Control control, Class type)
  {
    if (type.isInstance(control))
      return control;
    if (control instanceof Composite)
      for (Control child : ((Composite) control).getChildren())
      {
        Control found = find(child, type);
        if (found != null) return found;
      }
    return null;
  }
}
