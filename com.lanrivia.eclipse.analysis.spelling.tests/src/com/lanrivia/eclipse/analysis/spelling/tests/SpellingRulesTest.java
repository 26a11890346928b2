/*
 * Writes a sample Java file into a project that has an empty temporary user dictionary. The file
 * is audited with single-rule sets for identifiers, string literals and comments, and the tests
 * check which words are reported and where. Expected results are written as the violation
 * identifier plus @ and a line number, or as highlight offsets computed from the source text with
 * indexOf.
 */
package com.lanrivia.eclipse.analysis.spelling.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The spelling rules as Eclipse joins them: registered by the pack's plug-in, they check a Java
 * file of a workspace project with the platform's spelling engine.
 */
public class SpellingRulesTest
{
  private static final String IDENTIFIERS = "com.lanrivia.assist.eclipse.audit.spellCheckIdentifiers";
  private static final String LITERALS = "com.lanrivia.assist.eclipse.audit.spellCheckStringLiterals";
  /**
   * getNmae should be reported and getName should not; '&Opne file' puts a mnemonic ampersand
   * before the word, and the tagged 'Opne' literal is exempt.
   */
  private static final String SOURCE =
      "package p;\n"
    + "public class Sample {\n"
    + "  int getNmae() { return 0; }\n"
    + "  int getName() { return 0; }\n"
    + "  String open = \"&Opne file\";\n"
    + "  String key = \"Opne\"; //$NON-NLS-1$\n"
    + "}\n";

  private static RuleTestProject project;
  private static IFile sample;

  @BeforeClass
  public static void createProject() throws Exception
  {
    File dictionary = File.createTempFile("user", ".dictionary");
    PreferenceConstants.getPreferenceStore().setValue(PreferenceConstants.SPELLING_USER_DICTIONARY, dictionary.getPath());
    project = new RuleTestProject("spellingrules");
    sample = project.write("src/p/Sample.java", SOURCE);
  }

  @Test
  public void misspeltIdentifierPartIsReportedAtItsPosition()
  {
    AuditViolation[] violations = project.violations(sample, RuleTestProject.ruleSet(IDENTIFIERS));
    assertEquals(1, violations.length);
    assertEquals(IDENTIFIERS + ".notAWord", violations[0].getIdentifier());
    // Only the misspelt part of getNmae is highlighted: it starts at the index of Nmae and ends
    // four characters later, the part's length.
    assertEquals(SOURCE.indexOf("Nmae"), violations[0].getHighlightStart());
    assertEquals(SOURCE.indexOf("Nmae") + 4, violations[0].getHighlightEnd());
  }

  @Test
  public void excludedWordIsNotReported()
  {
    AnalysisItemSet set = RuleTestProject.ruleSet(IDENTIFIERS);
    ((SpellCheckAuditRule) set.getAnalysisItem(IDENTIFIERS)).setExcludedWords(new ExclusionPattern[] { new ExclusionPattern("nmae") });
    assertEquals(Collections.emptyList(), project.audit(sample, set));
  }

  @Test
  public void literalWordAfterMnemonicIsReportedAtItsSourcePosition()
  {
    AuditViolation[] violations = project.violations(sample, RuleTestProject.ruleSet(LITERALS));
    // the literal on line 6 carries the override tag
    assertEquals(Arrays.asList(LITERALS + ".notAWord@5"), project.audit(sample, RuleTestProject.ruleSet(LITERALS)));
    // The ampersand is removed before checking, yet the highlight still starts at Opne in the
    // source and not one character off.
    assertEquals(SOURCE.indexOf("Opne"), violations[0].getHighlightStart());
  }

  @Test
  public void literalAfterOneEndingInABackslashKeepsItsOverrideTag() throws Exception
  {
    IFile paths = project.write("src/p/Paths.java",
      "package p;\nclass Paths {\n  String dir = \"files\\\\\", key = \"Opne\"; //$NON-NLS-2$\n}\n");
    // The first literal ends in an escaped backslash, and its closing quote must still end it; the
    // NON-NLS-2 tag then covers the second literal, so nothing is reported.
    assertEquals(Collections.emptyList(), project.audit(paths, RuleTestProject.ruleSet(LITERALS)));
  }

  @Test
  public void aCommentAfterOneClosedByTwoStarsIsChecked() throws Exception
  {
    String comments = "com.lanrivia.assist.eclipse.audit.spellCheckComments";
    IFile stars = project.write("src/p/Stars.java", "package p;\n/** A sample. **/\npublic class Stars {\n  // Thsi one\n}\n");
    assertEquals(Arrays.asList(comments + ".notAWord@4"), project.audit(stars, RuleTestProject.ruleSet(comments)));
  }

  @Test
  public void anEndOfLineCommentEndingTheFileIsChecked() throws Exception
  {
    String comments = "com.lanrivia.assist.eclipse.audit.spellCheckComments";
    // The file ends inside an end-of-line comment with no line break, and that comment must still
    // be checked.
    IFile tail = project.write("src/p/Tail.java", "package p;\npublic class Tail {\n}\n// Thsi one");
    assertEquals(Arrays.asList(comments + ".notAWord@4"), project.audit(tail, RuleTestProject.ruleSet(comments)));
  }
}
