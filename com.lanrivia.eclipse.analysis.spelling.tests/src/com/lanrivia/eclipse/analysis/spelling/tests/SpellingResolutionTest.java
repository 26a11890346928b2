/*
 * Builds a workspace project with an empty temporary user dictionary and writes a Java file with
 * one misspelt identifier. It audits the file with the "Spelling" rule set, then applies a
 * resolution chosen by its displayed name through ResolvableViolation. Each test then checks
 * either the rewritten file text or that a second audit finds no misspelling. The helpers keep
 * only notAWord violations and look up resolutions by name.
 */
package com.lanrivia.eclipse.analysis.spelling.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.util.ResolvableViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.ui.audit.resolution.ViewedResourceEditorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The spelling quick fixes as the audit view applies them, on the violations of the "Spelling"
 * rule set that the Check Spelling action audits with: a correction of the spelling engine edits
 * the word in the file, and after the exclusion-list resolution the word passes.
 */
public class SpellingResolutionTest
{
  /**
   * Only violations with this identifier count, so other rules in the set reporting on the same
   * file do not affect the tests.
   */
  private static final String VIOLATION = "com.lanrivia.assist.eclipse.audit.spellCheckIdentifiers.notAWord";

  private static RuleTestProject project;

  @BeforeClass
  public static void createProject() throws Exception
  {
    // Each run gets a fresh, empty user dictionary file, so the spelling engine starts without
    // words added by earlier runs.
    File dictionary = File.createTempFile("user", ".dictionary");
    PreferenceConstants.getPreferenceStore().setValue(PreferenceConstants.SPELLING_USER_DICTIONARY, dictionary.getPath());
    project = new RuleTestProject("spellingfixes");
  }

  private static List<AuditViolation> misspelt(IFile file, AnalysisItemSet set)
  {
    List<AuditViolation> result = new ArrayList<AuditViolation>();
    for (AuditViolation violation : project.violations(file, set))
      if (violation.getIdentifier().equals(VIOLATION)) result.add(violation);
    return result;
  }

  private static AuditViolationResolution resolution(AuditViolation violation, String name)
  {
    // Returns the first resolution whose name matches exactly and that can resolve the violation;
    // if none does, the test fails with an AssertionError.
    for (AuditViolationResolution resolution : violation.getResolutions())
      if (resolution.getName(violation).equals(name) && resolution.canResolve(violation)) return resolution;
    throw new AssertionError("no resolution " + name);
  }

  private static void resolve(AuditViolation violation, AuditViolationResolution resolution) throws Exception
  {
    // Runs the resolution as the audit view would, with an editor factory built on null and a
    // progress monitor that reports nothing.
    new ResolvableViolation(violation, resolution).resolve(new ViewedResourceEditorFactory(null), new NullProgressMonitor());
  }

  @Test
  public void correctionReplacesTheWordInTheFile() throws Exception
  {
    IFile file = project.write("src/p/Fix.java", "package p;\npublic class Fix {\n  int getNmae() { return 0; }\n}\n");
    AuditViolation violation = misspelt(file, AuditManager.getInstance().getAnalysisItemSetNamed("Spelling")).get(0);
    // The engine proposes 'Name' for the part 'Nmae' of getNmae, so replacing that part turns the
    // identifier into getName.
    resolve(violation, resolution(violation, "Change to 'Name'"));
    String text = new String(file.getContents().readAllBytes(), file.getCharset());
    assertEquals("package p;\npublic class Fix {\n  int getName() { return 0; }\n}\n", text);
    assertTrue(violation.hasBeenResolved());
  }

  @Test
  public void excludedWordPassesOnTheNextRun() throws Exception
  {
    IFile file = project.write("src/p/Exclude.java", "package p;\npublic class Exclude {\n  int recieve() { return 0; }\n}\n");
    AnalysisItemSet set = AuditManager.getInstance().getAnalysisItemSetNamed("Spelling");
    AuditViolation violation = misspelt(file, set).get(0);
    resolve(violation, resolution(violation, "Add \"recieve\" to the Exclusion List"));
    // A fresh audit of the same file must report no notAWord violation, so the exclusion outlasts
    // the resolved violation.
    assertEquals(0, misspelt(file, set).size());
  }
}
