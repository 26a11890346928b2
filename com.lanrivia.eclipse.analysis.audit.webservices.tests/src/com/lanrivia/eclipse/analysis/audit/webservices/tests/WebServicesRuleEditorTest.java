/*
 * Opens the audit preference dialog and selects the web services naming rule. It takes the first
 * SWT List in the rule panel as the editor's word list and adds a word to it. It then applies the
 * page and reads the rule back from the saved set of the same name. The dialog is closed in
 * finally, even when an assertion fails.
 */
package com.lanrivia.eclipse.analysis.audit.webservices.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSetRulesPanel;
import com.lanrivia.eclipse.analysis.audit.webservices.NamingConventionAuditRule;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.List;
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
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      AuditRuleSetRulesPanel panel = AuditPreferencesDriver.selectRule(dialog, RULE);
      // The set's name is captured before saving, so the saved copy can be looked up afterwards.
      String setName = panel.getAuditRuleSet().getName();
      // A null label makes the search match on widget type alone.
      List words = (List) AuditPreferencesDriver.find(panel, List.class, null);
      assertNotNull("no words list: the web services rule editor did not open", words);
      // The word is added straight to the widget, so the save has to read the list's contents.
      words.add("Zebra");

      assertTrue(((PreferencePage) dialog.getSelectedPage()).performOk());

      NamingConventionAuditRule rule = (NamingConventionAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(RULE);
      // The message shows the saved words whenever the word is missing.
      assertTrue(Arrays.toString(rule.getWords()), Arrays.asList(rule.getWords()).contains("Zebra"));
    }
    finally
    {
      dialog.close();
    }
  }
}
