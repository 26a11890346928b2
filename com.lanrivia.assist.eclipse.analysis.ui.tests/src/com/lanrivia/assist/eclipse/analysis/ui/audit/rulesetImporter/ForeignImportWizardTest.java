/*
 * Writes a minimal PMD rule set with one rule to a temporary file and opens the Convert wizard in
 * a non-blocking dialog over a fresh rule set list. The test adds the file on the first page,
 * steps forward twice through the dialog's protected nextPressed and finishes. The new set, named
 * after the ruleset element's name, must enable the rule that EmptyCatchBlock maps to and leave
 * another rule disabled.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.rulesetImporter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The Convert wizard of the rule set preferences: a PMD rule set file is read when the results
 * page is entered, and finishing adds a set of that name with the mapped rule enabled.
 */
public class ForeignImportWizardTest
{
  @Test
  public void aPmdRuleSetIsConvertedIntoANewRuleSet() throws Exception
  {
    File file = File.createTempFile("pmd", ".xml");
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<ruleset name=\"converted\">\n"
      + "  <rule name=\"EmptyCatchBlock\"/>\n</ruleset>\n");
    // The wizard adds its set to this list, which is read after the dialog closes.
    AnalysisItemSetList ruleSets = new AnalysisItemSetList(AuditManager.getInstance());
    ForeignImportWizard wizard = new ForeignImportWizard(ruleSets);
    // Anonymous subclass that turns off blocking and exposes nextPressed, which WizardDialog keeps
    // protected.
    var dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard)
    {
      { setBlockOnOpen(false); }
      public void next() { nextPressed(); }
    };
    try
    {
      dialog.open();
      SelectFilesWizardPage filesPage = (SelectFilesWizardPage) wizard.getPages()[0];
      assertTrue(filesPage.addFile(file));
      // Re-evaluates the first page after the file is added, before Next is pressed.
      filesPage.testPageConditions();
      dialog.next();
      // The second page must be complete once the file has been read on entering it.
      assertTrue(wizard.getPages()[1].isPageComplete());
      dialog.next();
      assertTrue(dialog.getCurrentPage() instanceof ImportResultsWizardPage);
      assertTrue(wizard.performFinish());
    }
    finally
    {
      dialog.close();
    }
    AnalysisItemSet set = ruleSets.getAllAnalysisItemSetNamed("converted");
    assertNotNull(set);
    assertTrue(set.getAnalysisItem("com.lanrivia.assist.eclipse.audit.emptyCatchClause").isEnabled());
    assertFalse(set.getAnalysisItem("com.lanrivia.assist.eclipse.audit.emptyFinallyClause").isEnabled());
  }
}
