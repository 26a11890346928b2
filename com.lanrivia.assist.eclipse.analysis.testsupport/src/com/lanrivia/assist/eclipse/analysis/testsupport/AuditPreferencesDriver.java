package com.lanrivia.assist.eclipse.analysis.testsupport;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditPreferencePage;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSetRulesPanel;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Drives the audit preference page as a user does, for the tests of the rule editors: the page is
 * opened by its id and a rule is selected in its rule tree, so that the page shows the rule's editor.
 */
public class AuditPreferencesDriver
{
  /** Opens the audit preference page by the id that the audit view and the menus use; the caller closes it. */
  public static PreferenceDialog open()
  {
    return open("com.lanrivia.assist.eclipse.analysis.auditPreferencePage");
  }

  /** Opens the preference page of that id, without blocking; the caller closes it. */
  public static PreferenceDialog open(String pageId)
  {
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
    dialog.setBlockOnOpen(false);
    dialog.open();
    return dialog;
  }

  /** Selects the rule in the rule tree of the open page, as a click does, and returns the rules panel. */
  public static AuditRuleSetRulesPanel selectRule(PreferenceDialog dialog, String ruleId)
  {
    AuditRuleSetRulesPanel panel = ((AuditPreferencePage) dialog.getSelectedPage()).getAuditRuleSetRulesPanel();
    Tree tree = (Tree) find(panel, Tree.class, null);
    TreeItem item = findRule(tree.getItems(), ruleId);
    if (item == null) throw new IllegalStateException("the rule tree lacks " + ruleId);
    tree.setSelection(item);
    tree.notifyListeners(SWT.Selection, null);
    return panel;
  }

  /** The first control under the given one that is of the type and, where text is given, a button with that text. */
  public static Control find(Control control, Class<?> type, String text)
  {
    if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText())))
      return control;
    if (control instanceof Composite)
      for (Control child : ((Composite) control).getChildren())
      {
        Control found = find(child, type, text);
        if (found != null) return found;
      }
    return null;
  }

  private static TreeItem findRule(TreeItem[] items, String ruleId)
  {
    for (TreeItem item : items)
    {
      if (item.getData() instanceof AuditRule && ruleId.equals(((AuditRule) item.getData()).getPreferenceIdentifier()))
        return item;
      TreeItem found = findRule(item.getItems(), ruleId);
      if (found != null) return found;
    }
    return null;
  }
}
