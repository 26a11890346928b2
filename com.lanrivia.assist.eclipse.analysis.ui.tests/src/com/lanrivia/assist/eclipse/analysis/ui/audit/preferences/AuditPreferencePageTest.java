package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.UseForLoopAuditRule;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.junit.Test;

/**
 * The audit preference page opens from the id that the audit view and the main menu use, and
 * saves what a rule editor changes into the rule set.
 */
public class AuditPreferencePageTest
{
  private static final String USE_FOR_LOOP = "com.lanrivia.assist.eclipse.audit.useForLoop";

  @Test
  public void thePageOpensFromItsId()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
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
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      AuditRuleSetRulesPanel panel = AuditPreferencesDriver.selectRule(dialog, USE_FOR_LOOP);
      String setName = panel.getAuditRuleSet().getName();
      Button onlyIterator = (Button) AuditPreferencesDriver.find(panel, Button.class, "Only flag while loops involving an iterator");
      assertNotNull(onlyIterator);
      onlyIterator.setSelection(true);

      assertTrue(((AuditPreferencePage) dialog.getSelectedPage()).performOk());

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
}
