package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.uiSpecific;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific.UseValidSWTStylesAuditRule;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

/**
 * The valid SWT styles editor changes the entry of the widget it is given, also when another
 * widget's name starts with that name, as MenuItem's starts with Menu's.
 */
public class UseValidSWTStylesAuditRuleEditorTest
{
  private static final String RULE = "com.lanrivia.assist.eclipse.audit.useValidSWTStyles";
  private static final String MENU = "org.eclipse.swt.widgets.Menu";

  @Test
  public void editingTheMenuWidgetLeavesTheMenuItemWidgetAlone()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      UseValidSWTStylesAuditRule rule = (UseValidSWTStylesAuditRule)
        AuditPreferencesDriver.selectRule(dialog, RULE).getAuditRuleSet().getAnalysisItem(RULE);
      rule.setValidWidgetStyles("org.eclipse.swt.widgets.MenuItem=SWT.PUSH;org.eclipse.swt.widgets.Menu=SWT.BAR");
      UseValidSWTStylesAuditRuleEditor editor = new UseValidSWTStylesAuditRuleEditor();
      editor.createEditor(new Composite(dialog.getShell(), SWT.NONE));
      editor.fillEditor(rule);

      editor.addStylesGroup(MENU, "SWT.POP_UP");
      editor.applyChanges(rule);
      assertEquals("org.eclipse.swt.widgets.MenuItem=SWT.PUSH;org.eclipse.swt.widgets.Menu=SWT.BAR,SWT.POP_UP", rule.getWidgetStyles());
      editor.removeStylesGroup(MENU, "SWT.BAR");
      editor.applyChanges(rule);
      assertEquals("org.eclipse.swt.widgets.MenuItem=SWT.PUSH;org.eclipse.swt.widgets.Menu=SWT.POP_UP", rule.getWidgetStyles());
      editor.removeQualifiedName(MENU);
      editor.applyChanges(rule);
      assertEquals("org.eclipse.swt.widgets.MenuItem=SWT.PUSH", rule.getWidgetStyles());
    }
    finally
    {
      dialog.close();
    }
  }
}
