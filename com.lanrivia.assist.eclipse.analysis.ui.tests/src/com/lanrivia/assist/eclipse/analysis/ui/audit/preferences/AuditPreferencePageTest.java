/*
 * Opens the audit preferences dialog through the shared driver in each test and closes it in a
 * finally block. Three tests select a rule by id, which yields the rules panel, and find the
 * editor's controls by their label text. They then either change the controls, call performOk on
 * the page and read the saved rule back from the manager by the set's name, or reset the panel to
 * its defaults and check the controls. Some controls are found from a known control's parent, so
 * that buttons with the same label in different editors are told apart.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.rule.BlockDepthAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.UseForLoopAuditRule;
import com.lanrivia.assist.eclipse.analysis.testsupport.AuditPreferencesDriver;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The audit preference page opens from the id that the audit view and the main menu use, and
 * saves what a rule editor changes into the rule set.
 */
public class AuditPreferencePageTest
{
  private static final String USE_FOR_LOOP = "com.lanrivia.assist.eclipse.audit.useForLoop";
  private static final String BLOCK_DEPTH = "com.lanrivia.assist.eclipse.audit.blockDepth";

  @Test
  public void thePageOpensFromItsId()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      // The selected page is the assertion message, so a failure shows which page was selected
      // instead.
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
      // Found by its label; the assertion below fails if the editor does not show it.
      Button onlyIterator = (Button) AuditPreferencesDriver.find(panel, Button.class, "Only flag while loops involving an iterator");
      assertNotNull(onlyIterator);
      // setSelection sends no selection event, so the saved value has to come from the control's
      // own state.
      onlyIterator.setSelection(true);

      assertTrue(((AuditPreferencePage) dialog.getSelectedPage()).performOk());

      UseForLoopAuditRule rule = (UseForLoopAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(USE_FOR_LOOP);
      assertTrue(rule.getFlagIterator());
      // Choosing only while loops with an iterator must leave the flag-all setting false.
      assertFalse(rule.getFlagAll());
    }
    finally
    {
      dialog.close();
    }
  }

  @Test
  public void anEmptiedNumberFieldKeepsItsValueWhileTheRuleIsSaved()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      AuditRuleSetRulesPanel panel = AuditPreferencesDriver.selectRule(dialog, BLOCK_DEPTH);
      String setName = panel.getAuditRuleSet().getName();
      Button synchronizedClauses = (Button) AuditPreferencesDriver.find(panel, Button.class, "Include synchronized clauses in computation of depth");
      // The depth field is the first Text under the same parent as the checkbox.
      Text depthField = (Text) AuditPreferencesDriver.find(synchronizedClauses.getParent(), Text.class, null);
      String depth = depthField.getText();
      // The depth is emptied and another control is changed; the saved depth must still equal the
      // value read above.
      depthField.setText("");
      synchronizedClauses.setSelection(!synchronizedClauses.getSelection());

      assertTrue(((AuditPreferencePage) dialog.getSelectedPage()).performOk());

      BlockDepthAuditRule rule = (BlockDepthAuditRule)
        AuditManager.getInstance().getAnalysisItemSetNamed(setName).getAnalysisItem(BLOCK_DEPTH);
      assertEquals(depth, Integer.toString(rule.getMaxBlockDepth()));
      assertEquals(synchronizedClauses.getSelection(), rule.getIncludeSynchronizedClauses());
    }
    finally
    {
      dialog.close();
    }
  }

  @Test
  public void restoringDefaultsResetsTheEditorsControls()
  {
    PreferenceDialog dialog = AuditPreferencesDriver.open();
    try
    {
      AuditRuleSetRulesPanel panel = AuditPreferencesDriver.selectRule(dialog, "com.lanrivia.assist.eclipse.audit.numericLiterals");
      // Searching from the parent of the Allow in array access button finds the Remove button of
      // the numeric literals editor.
      Button numericRemove = (Button) AuditPreferencesDriver.find(AuditPreferencesDriver.find(panel, Button.class, "Allow in array access").getParent(), Button.class, "Remove");
      // numericRemove is checked after other rules have been selected, so it must stay undisposed
      // while they are shown.
      AuditPreferencesDriver.selectRule(dialog, "com.lanrivia.assist.eclipse.audit.stringLiterals");
      Button nonLetters = (Button) AuditPreferencesDriver.find(panel, Button.class, "Characters other than letters");
      // Two parents up from the checkbox is where the string literals editor's Remove button is
      // found.
      Button stringRemove = (Button) AuditPreferencesDriver.find(nonLetters.getParent().getParent(), Button.class, "Remove");
      nonLetters.setSelection(true);
      AuditPreferencesDriver.selectRule(dialog, "com.lanrivia.assist.eclipse.audit.localDeclaration");
      Button firstInBlock = (Button) AuditPreferencesDriver.find(panel, Button.class, "Variable Declarations first in block");
      Button firstInMethod = (Button) AuditPreferencesDriver.find(panel, Button.class, "Variable Declarations first in method");
      firstInBlock.setSelection(false);
      // A null event still runs the listeners, so unchecking first-in-block disables
      // first-in-method here.
      firstInBlock.notifyListeners(SWT.Selection, null);
      assertFalse(firstInMethod.getEnabled());

      // One reset of the panel must reach the controls of all three editors visited above.
      panel.resetToDefault();

      assertFalse(nonLetters.getSelection());
      assertTrue(numericRemove.getEnabled());
      assertTrue(stringRemove.getEnabled());
      assertTrue(firstInMethod.getEnabled());
    }
    finally
    {
      dialog.close();
    }
  }
}
