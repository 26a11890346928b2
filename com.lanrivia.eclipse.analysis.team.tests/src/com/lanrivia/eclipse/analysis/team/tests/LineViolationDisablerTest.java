/*
 * Tests LineViolationDisabler through the whole audit and in its parts. One project is mapped to a
 * test repository provider whose old text differs from the file only in the declaration of second.
 * The variableUsage rule is then audited with the changed-lines preference off and on. A second
 * project under the CCRepositoryProvider repeats the check from an annotate history. The last test
 * calls private methods by reflection to parse annotate output, find a tag's time and derive
 * changed line ranges.
 */
package com.lanrivia.eclipse.analysis.team.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.disabler.AuditViolationDisabler;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.filter.ModifiedTimeBasedAnalysisResourceFilter;
import com.lanrivia.eclipse.analysis.team.cc.ClearCaseSupportCommand;
import com.lanrivia.eclipse.analysis.team.cc.LineChangeInformation;
import com.lanrivia.eclipse.analysis.team.disabler.LineViolationDisabler;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The line disabler as Eclipse joins it: registered on the violation disabler point, it keeps only
 * the violations on lines changed since the rule set's date.
 */
public class LineViolationDisablerTest
{
  private static final String RULE = "com.lanrivia.assist.eclipse.audit.variableUsage";
  private static final String UNUSED = RULE + ".assignedButNotReferenced";
  private static final String TEXT =
      "package p;\n"
    + "public class Sample {\n"
    + "  public int compute() {\n"
    + "    int first = 1;\n"
    + "    int second = 2;\n"
    + "    return 3;\n"
    + "  }\n"
    + "}\n";

  private static RuleTestProject project;
  private static IFile sample;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new RuleTestProject("teamrules");
    sample = project.write("src/p/Sample.java", TEXT);
    // The old and current text differ only on the fifth line, so it is the one changed line.
    TestRepositoryProvider.OLD_TEXT = TEXT.replace("int second = 2;", "int other = 2;");
    RepositoryProvider.map(project.project, TestRepositoryProvider.ID);
  }

  private static AnalysisItemSet ruleSet(boolean onlyChangedLines)
  {
    AnalysisItemSet set = RuleTestProject.ruleSet(RULE);
    // Turns on a modification-time resource filter, which gives the rule set the date that changes
    // are measured from.
    set.setResourceFilterEnabled(true);
    set.setAnalysisResourceFilter(new ModifiedTimeBasedAnalysisResourceFilter(2010, 1, 1));
    // True keeps only violations on changed lines; false keeps all of them.
    set.getPreferenceStore().setValue(LineViolationDisabler.ENABLED_PREFEENCE_NAME, onlyChangedLines);
    return set;
  }

  @Test
  public void onlyViolationsOnChangedLinesAreKept()
  {
    boolean registered = false;
    // Confirms that the disabler is registered on the extension point and not only created by this
    // test.
    for (AuditViolationDisabler disabler : AuditManager.getInstance().getAuditViolationDisablers())
      registered |= disabler instanceof LineViolationDisabler;
    assertTrue(registered);
    assertEquals(Arrays.asList(UNUSED + "@4", UNUSED + "@5"), project.audit(sample, ruleSet(false)));
    assertEquals(Arrays.asList(UNUSED + "@5"), project.audit(sample, ruleSet(true)));
  }

  @Test
  public void clearCaseAnnotateKeepsOnlyTheViolationOnAChangedLine() throws Exception
  {
    RuleTestProject clearCase = new RuleTestProject("teamclearcase");
    IFile file = clearCase.write("src/p/Sample.java", TEXT);
    // The history the stand-in cleartool (stubs/cleartool, on the tests' PATH) annotates from
    clearCase.write("src/p/Sample.java.cchistory", "20000101.120000\n".repeat(4) + "20200101.120000 REL_2\n"
      + "20000101.120000\n".repeat(3));
    RepositoryProvider.map(clearCase.project, com.rational.clearcase.team.core.clearcase.CCRepositoryProvider.ID);
    assertEquals(Arrays.asList(UNUSED + "@5"), clearCase.audit(file, ruleSet(true)));
  }

  @Test
  public void annotateOutputGivesTheLinesChangedSinceATag() throws Exception
  {
    Method parse = ClearCaseSupportCommand.class.getDeclaredMethod("formatLineChangeInformation", List.class);
    parse.setAccessible(true);
    // Each entry is one annotate line per source line; a parenthesised prefix lists labels, so the
    // second entry carries REL_1 and BETA.
    LineChangeInformation[] lines = (LineChangeInformation[]) parse.invoke(new ClearCaseSupportCommand(),
      Arrays.asList("20000101.120000", "(REL_1, BETA)20050101.120000", "20100101.120000", "19990101.120000"));
    assertEquals(Arrays.asList("REL_1", "BETA"), Arrays.asList(lines[1].getLabels()));

    LineViolationDisabler disabler = new LineViolationDisabler();
    Method tagTime = LineViolationDisabler.class.getDeclaredMethod("getTimeForTag", LineChangeInformation[].class, String.class);
    Method history = LineViolationDisabler.class.getDeclaredMethod("getClearCaseHistory", LineChangeInformation[].class, long.class, IProgressMonitor.class);
    tagTime.setAccessible(true);
    history.setAccessible(true);
    // The time of a tag is the change time of the line that carries it, here the second entry.
    long since = (Long) tagTime.invoke(disabler, lines, "REL_1");
    assertEquals(lines[1].getChangeTime(), since);
    // Ranges use one-based line numbers: entries two and three, at or after the REL_1 time, form
    // the only range, and entries one and four are older and lie outside it.
    LineViolationDisabler.LineRange[] ranges = (LineViolationDisabler.LineRange[]) history.invoke(disabler, lines, since, new NullProgressMonitor());
    assertEquals(1, ranges.length);
    assertFalse(ranges[0].includes(1));
    assertTrue(ranges[0].includes(2) && ranges[0].includes(3));
    assertFalse(ranges[0].includes(4));
  }
}
