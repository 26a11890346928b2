/*
 * Opens the audit preference dialog, selects the Struts instance fields rule and finds its
 * editor's check box by its label. The test flips the box, applies the page and reads the rule
 * back from the AuditManager's set of the same name. Flipping the current state, instead of
 * setting a fixed value, makes the check fail whenever nothing was saved, whatever the box held at
 * first. The dialog is closed in finally, so a failed assertion does not leave it open.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSetRulesPanel;
import com.lanrivia.eclipse.analysis.audit.rule.struts.AvoidUsingInstanceFieldsAuditRule;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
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
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      AuditRuleSetRulesPanel panel = AuditPreferencesDriver.selectRule(dialog, RULE);
      // The set's name is read before saving, so the saved set can be looked up by name
      // afterwards.
      String setName = panel.getAuditRuleSet().getName();
      Button ignoreFinal = (Button) AuditPreferencesDriver.find(panel, Button.class, "Don't flag final variables");
      assertNotNull("no check box: the Struts rule editor did not open", ignoreFinal);
      // The opposite of the current state is expected after saving.
      boolean wanted = !ignoreFinal.getSelection();
      ignoreFinal.setSelection(wanted);

      // performOk applies the page, and it must return true before the saved rule is read.
      assertTrue(((PreferencePage) dialog.getSelectedPage()).performOk());

      AvoidUsingInstanceFieldsAuditRule rule = (AvoidUsingInstanceFieldsAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(RULE);
      // The rule stored in the saved set must now hold the flipped value.
      assertEquals(wanted, rule.getIgnoreFinal());
    }
    finally
    {
      dialog.close();
    }
  }
}
