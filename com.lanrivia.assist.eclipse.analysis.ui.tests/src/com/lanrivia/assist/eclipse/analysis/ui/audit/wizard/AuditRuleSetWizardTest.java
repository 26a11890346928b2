/*
 * Opens the rule set wizard without blocking, in a dialog over the workbench shell, before each
 * test, and closes it after each one, so the tests can set the choices page's widgets directly.
 * The fresh AnalysisItemSetList over the audit manager is the list the wizard adds to, and the
 * finish test reads the new set back from it by name.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The wizard behind the New button of the rule set preferences: it adds a named rule set with the
 * rules that were chosen, and refuses a name that a set already has.
 */
public class AuditRuleSetWizardTest
{
  private AnalysisItemSetList ruleSets;
  private AuditRuleSetWizard wizard;
  private WizardDialog dialog;

  @Before
  public void open()
  {
    ruleSets = new AnalysisItemSetList(AuditManager.getInstance());
    wizard = new AuditRuleSetWizard(ruleSets, AuditManager.getInstance());
    dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
    // Without blocking, open returns at once, so the test can go on driving the widgets on the
    // same UI thread.
    dialog.setBlockOnOpen(false);
    dialog.open();
  }

  @After
  public void close()
  {
    dialog.close();
  }

  @Test
  public void finishingAddsTheNamedSetWithAllRulesEnabled()
  {
    wizard.choicesPage.nameText.setText("All Rules");
    wizard.choicesPage.defaultRulesButton.setSelection(false);
    wizard.choicesPage.allRulesButton.setSelection(true);
    // Button.setSelection sends no selection event, so the wizard is told of the new choice
    // explicitly.
    wizard.updateAuditRuleSet();
    assertTrue(wizard.canFinish());
    assertTrue(wizard.performFinish());
    AnalysisItemSet set = ruleSets.getAllAnalysisItemSetNamed("All Rules");
    // Every rule is enabled exactly when the enabled count equals the number of items in the set.
    assertEquals(set.getAnalysisItems().length, set.getAnalysisItemEnabledCount());
  }

  @Test
  public void aNameInUseIsRefused()
  {
    // The name of the first set already in the list; the test needs the list to hold at least one
    // set.
    String existing = ruleSets.getAllAnalysisItemSets()[0].getName();
    wizard.choicesPage.nameText.setText(existing);
    assertFalse(wizard.choicesPage.isPageComplete());
  }
}
