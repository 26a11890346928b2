/*
 * Drives the valid SWT styles rule editor inside the open audit preferences dialog. Each test
 * selects the rule in the dialog, sets the rule's styles string, builds a fresh editor on a
 * composite in the dialog's shell, loads the rule with fillEditor, changes the editor, applies it
 * back and compares the rule's styles string. That string lists a widget as name=group,group, with
 * semicolons between widgets, as the literals here show. Modal dialogs that the editor opens are
 * answered by a runnable queued with asyncExec before the blocking call; it runs once that
 * dialog's event loop spins. Every test closes the preferences dialog in a finally block.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.uiSpecific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific.UseValidSWTStylesAuditRule;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The valid SWT styles editor changes the entry of the widget it is given, also when another
 * widget's name starts with that name, as MenuItem's starts with Menu's.
 */
public class UseValidSWTStylesAuditRuleEditorTest
{
  /**
   * Id of the rule that is selected in the dialog and fetched from its rule set.
   */
  private static final String RULE = "com.lanrivia.assist.eclipse.audit.useValidSWTStyles";
  /**
   * Menu's name is a prefix of MenuItem's, which the first test relies on.
   */
  private static final String MENU = "org.eclipse.swt.widgets.Menu";
  private static final String BUTTON = "org.eclipse.swt.widgets.Button";

  @Test
  public void editingTheMenuWidgetLeavesTheMenuItemWidgetAlone()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      UseValidSWTStylesAuditRule rule = (UseValidSWTStylesAuditRule)
        AuditPreferencesDriver.selectRule(dialog, RULE).getAuditRuleSet().getAnalysisItem(RULE);
      // MenuItem comes first, so a prefix match on Menu would hit its entry before the real Menu
      // entry.
      rule.setValidWidgetStyles("org.eclipse.swt.widgets.MenuItem=SWT.PUSH;org.eclipse.swt.widgets.Menu=SWT.BAR");
      UseValidSWTStylesAuditRuleEditor editor = new UseValidSWTStylesAuditRuleEditor();
      editor.createEditor(new Composite(dialog.getShell(), SWT.NONE));
      editor.fillEditor(rule);

      // The new group is appended after the existing one with a comma: Menu=SWT.BAR becomes
      // Menu=SWT.BAR,SWT.POP_UP.
      editor.addStylesGroup(MENU, "SWT.POP_UP");
      editor.applyChanges(rule);
      assertEquals("org.eclipse.swt.widgets.MenuItem=SWT.PUSH;org.eclipse.swt.widgets.Menu=SWT.BAR,SWT.POP_UP", rule.getWidgetStyles());
      editor.removeStylesGroup(MENU, "SWT.BAR");
      editor.applyChanges(rule);
      assertEquals("org.eclipse.swt.widgets.MenuItem=SWT.PUSH;org.eclipse.swt.widgets.Menu=SWT.POP_UP", rule.getWidgetStyles());
      // Removing the whole widget drops its entry and the semicolon before it, which leaves only
      // MenuItem.
      editor.removeQualifiedName(MENU);
      editor.applyChanges(rule);
      assertEquals("org.eclipse.swt.widgets.MenuItem=SWT.PUSH", rule.getWidgetStyles());
    }
    finally
    {
      dialog.close();
    }
  }

  /**
   * A group is edited or removed whole, also when an earlier group of the same widget starts or
   * ends with it.
   */
  @Test
  public void aGroupInsideAnEarlierGroupIsEditedAndRemovedWhole()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      UseValidSWTStylesAuditRule rule = (UseValidSWTStylesAuditRule)
        AuditPreferencesDriver.selectRule(dialog, RULE).getAuditRuleSet().getAnalysisItem(RULE);
      // Group 0 is SWT.PUSH|SWT.CHECK; groups 1 and 2 are SWT.PUSH and SWT.CHECK, and each of them
      // appears inside group 0.
      rule.setValidWidgetStyles(BUTTON + "=SWT.PUSH|SWT.CHECK,SWT.PUSH,SWT.CHECK");
      UseValidSWTStylesAuditRuleEditor editor = new UseValidSWTStylesAuditRuleEditor();
      Composite parent = new Composite(dialog.getShell(), SWT.NONE);
      editor.createEditor(parent);
      editor.fillEditor(rule);

      editor.widgetListViewer.setSelection(new StructuredSelection(editor.retrieveWidgetDataFromList(BUTTON)));
      // Selects group 1, SWT.PUSH, which group 0 also starts with.
      editor.widgetValidStylesList.select(1);
      // Queued before the modal edit dialog opens; it types SWT.ARROW into the dialog titled Edit
      // Styles Group and presses OK.
      Display.getCurrent().asyncExec(() -> {
        for (Shell shell : Display.getCurrent().getShells())
          if ("Edit Styles Group".equals(shell.getText()))
          {
            ((Text) AuditPreferencesDriver.find(shell, Text.class, null)).setText("SWT.ARROW");
            AuditPreferencesDriver.find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
          }
      });
      // Returns once the queued runnable has closed the dialog, and group 1 becomes SWT.ARROW
      // while group 0 stays whole.
      editor.editWidgetStylesGroup(parent);
      // Group 0 also ends with SWT.CHECK, and only the standalone group may go, so the result is
      // PUSH|CHECK,ARROW.
      editor.removeStylesGroup(BUTTON, "SWT.CHECK");
      editor.applyChanges(rule);
      assertEquals(BUTTON + "=SWT.PUSH|SWT.CHECK,SWT.ARROW", rule.getWidgetStyles());
    }
    finally
    {
      dialog.close();
    }
  }

  /**
   * Restoring the defaults, choosing a version or reloading the rule leaves no widget selected, so
   * the left Remove button, which removes the selected widget, is disabled.
   */
  @Test
  public void resettingTheWidgetsDisablesTheLeftRemoveButton()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      UseValidSWTStylesAuditRule rule = (UseValidSWTStylesAuditRule)
        AuditPreferencesDriver.selectRule(dialog, RULE).getAuditRuleSet().getAnalysisItem(RULE);
      // One widget, so there is something to select before each reset.
      rule.setValidWidgetStyles(BUTTON + "=SWT.PUSH");
      UseValidSWTStylesAuditRuleEditor editor = new UseValidSWTStylesAuditRuleEditor();
      editor.createEditor(new Composite(dialog.getShell(), SWT.NONE));
      editor.fillEditor(rule);

      // The widget is selected again before each of the three resets, so each reset is checked on
      // its own.
      editor.widgetListViewer.setSelection(new StructuredSelection(editor.retrieveWidgetDataFromList(BUTTON)));
      editor.restoreDefaults(rule);
      assertFalse(editor.removeButtonLeft.getEnabled());
      editor.widgetListViewer.setSelection(new StructuredSelection(editor.retrieveWidgetDataFromList(BUTTON)));
      editor.choosenSWTVersion(new int[] { 3, 5 });
      assertFalse(editor.removeButtonLeft.getEnabled());
      editor.widgetListViewer.setSelection(new StructuredSelection(editor.retrieveWidgetDataFromList(BUTTON)));
      editor.fillEditor(rule);
      assertFalse(editor.removeButtonLeft.getEnabled());
    }
    finally
    {
      dialog.close();
    }
  }

  /**
   * Styles that cannot be read are reset to the defaults when the rule is loaded, and applying the
   * editor afterwards keeps that reset.
   */
  @Test
  public void applyingAfterAFailedLoadKeepsTheReset()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      UseValidSWTStylesAuditRule rule = (UseValidSWTStylesAuditRule)
        AuditPreferencesDriver.selectRule(dialog, RULE).getAuditRuleSet().getAnalysisItem(RULE);
      // A widget name with no = and no styles is the input that cannot be read here.
      rule.setValidWidgetStyles(BUTTON);
      UseValidSWTStylesAuditRuleEditor editor = new UseValidSWTStylesAuditRuleEditor();
      editor.createEditor(new Composite(dialog.getShell(), SWT.NONE));
      // Answers the error dialog that fillEditor opens, found by its title, by pressing its OK
      // button.
      Display.getCurrent().asyncExec(() -> {
        for (Shell shell : Display.getCurrent().getShells())
          if ("Exception Throwen".equals(shell.getText()))
            AuditPreferencesDriver.find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
      });
      editor.fillEditor(rule);

      // Read after the load, so it holds the reset value that applyChanges must keep.
      String reset = rule.getWidgetStyles();
      editor.applyChanges(rule);
      assertEquals(reset, rule.getWidgetStyles());
    }
    finally
    {
      dialog.close();
    }
  }
}
