/*
 * Checks auto-fix end to end: each test writes a file with one violation, turns on auto-resolution
 * on the AuditManager, the rule set and the rule, audits, and has AuditEngine apply the fix
 * through FILE_EDITORS, which edits the workspace file directly. Each test then compares the
 * file's new text with the expected fix. The manager's flag is global, so every test turns it off
 * again in finally to keep later audits from rewriting files.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditEngine;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditorFactory;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * Auto-fix as the engine runs it: the resolution registered for a violation replaces the text the
 * rule named, so the violation is gone from the file.
 */
public class AuditResolutionTest
{
  private static final String RULE = "com.lanrivia.assist.eclipse.audit.appendString";

  @Test
  public void autoResolutionFixesTheViolationInTheFile() throws Exception
  {
    AuditTestProject project = new AuditTestProject("auditresolution");
    // append("x") passes a one-character string, which the fix turns into the char 'x'.
    IFile file = project.write("src/p/Append.java", "package p;\n"
      + "class Append {\n"
      + "  String text(StringBuffer buffer) {\n"
      + "    return buffer.append(\"x\").toString();\n"
      + "  }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(RULE);
    // The manager's switch must be on before the audit; the set and the rule are switched on
    // inside autoResolve.
    AuditManager.getInstance().setAutoResolutionEnabled(true);
    try
    {
      autoResolve(project, set, RULE);
      assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("buffer.append('x')"));
      // Auditing again with the same set finds nothing, which shows the fix removed the violation.
      assertEquals(0, project.audit(project.project, set).getViolations().length);
    }
    finally
    {
      AuditManager.getInstance().setAutoResolutionEnabled(false);
    }
  }

  @Test
  public void deletingAnEmptyFinallyClauseRemovesTheKeywordToo() throws Exception
  {
    String rule = "com.lanrivia.assist.eclipse.audit.emptyFinallyClause";
    AuditTestProject project = new AuditTestProject("finallyresolution");
    // The empty finally follows a catch, so the expected text keeps try and catch and drops both
    // "finally {" and its closing brace.
    IFile file = project.write("src/p/Tidy.java", "package p;\n"
      + "class Tidy {\n"
      + "  void run(Runnable task) {\n"
      + "    try {\n"
      + "      task.run();\n"
      + "    } catch (RuntimeException e) {\n"
      + "      e.printStackTrace();\n"
      + "    } finally {\n"
      + "    }\n"
      + "  }\n"
      + "}\n");
    AuditManager.getInstance().setAutoResolutionEnabled(true);
    try
    {
      autoResolve(project, AuditTestProject.ruleSet(rule), rule);
      assertEquals("package p;\n"
        + "class Tidy {\n"
        + "  void run(Runnable task) {\n"
        + "    try {\n"
        + "      task.run();\n"
        + "    } catch (RuntimeException e) {\n"
        + "      e.printStackTrace();\n"
        + "    }\n"
        + "  }\n"
        + "}\n", new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
    }
    finally
    {
      AuditManager.getInstance().setAutoResolutionEnabled(false);
    }
  }

  /** Audits the project with the set, its rule fixing automatically, and applies the one violation's fix. */
  private static void autoResolve(AuditTestProject project, AnalysisItemSet set, String rule) throws Exception
  {
    ((AuditRuleSet) set).setAutoResolutionEnabled(true);
    ((AuditRule) set.getAnalysisItem(rule)).setAutoResolutionEnabled(true);
    // The assertion that follows requires exactly one violation, so each sample must hold just the
    // one the test fixes.
    AuditViolationSet violations = project.audit(project.project, set);
    assertEquals(1, violations.getViolations().length);
    AuditEngine.getInstance().performAutoResolution(violations, FILE_EDITORS, new NullProgressMonitor());
  }

  /** Edits the file of a violation directly, writing it back when editing is done. */
  private static final TextualResourceEditorFactory FILE_EDITORS = violation -> new TextualResourceEditor() {
    // The violation's resource is cast to IFile; this editor only handles violations on workspace
    // files.
    private final IFile file = (IFile) violation.getResource();
    // The text is read once, when the editor is created, so every replacement index refers to the
    // file as it was then.
    private final StringBuilder text = new StringBuilder(read());

    private String read()
    {
      try { return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8); }
      catch (Exception exception) { throw new IllegalStateException(exception); }
    }

    public boolean replaceText(int startIndex, int endIndex, String replacementText)
    {
      // endIndex is inclusive, hence the + 1 for StringBuilder.replace: start 10 and end 12
      // replace the three characters at 10, 11 and 12.
      text.replace(startIndex, endIndex + 1, replacementText);
      return true;
    }

    public void doneEditing()
    {
      // setContents with force true and keepHistory false writes the edited text back; a failure
      // is rethrown unchecked so the test fails.
      try { file.setContents(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)), true, false, null); }
      catch (Exception exception) { throw new IllegalStateException(exception); }
    }
  };

  @Test
  public void removingAnUnusedLabelKeepsTheStatementItLabels() throws Exception
  {
    String rule = "com.lanrivia.assist.eclipse.audit.unusedLabel";
    AuditTestProject project = new AuditTestProject("labelresolution");
    // The label outer is never used by break or continue, and the fix must delete only "outer: "
    // and leave the while loop in place.
    IFile file = project.write("src/p/Count.java", "package p;\n"
      + "class Count {\n"
      + "  void run(int n) {\n"
      + "    outer: while (n > 0) n--;\n"
      + "  }\n"
      + "}\n");
    AuditManager.getInstance().setAutoResolutionEnabled(true);
    try
    {
      autoResolve(project, AuditTestProject.ruleSet(rule), rule);
      assertEquals("package p;\n"
        + "class Count {\n"
        + "  void run(int n) {\n"
        + "    while (n > 0) n--;\n"
        + "  }\n"
        + "}\n", new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
    }
    finally
    {
      AuditManager.getInstance().setAutoResolutionEnabled(false);
    }
  }

  @Test
  public void charAtFixOfANegatedStartsWithInParenthesesReplacesTheNegationToo() throws Exception
  {
    String rule = "com.lanrivia.assist.eclipse.audit.useCharAtRatherThanStartsWith";
    AuditTestProject project = new AuditTestProject("charatresolution");
    // The negation and its parentheses are replaced as a whole: for s = "" the new test is true
    // through length() == 0, just as !("".startsWith("a")) is, and for s = "b" it is true through
    // 'b' != 'a'.
    IFile file = project.write("src/p/First.java", "package p;\n"
      + "class First {\n"
      + "  boolean other(String s) {\n"
      + "    return !(s.startsWith(\"a\"));\n"
      + "  }\n"
      + "}\n");
    AuditManager.getInstance().setAutoResolutionEnabled(true);
    try
    {
      autoResolve(project, AuditTestProject.ruleSet(rule), rule);
      assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8)
        .contains("return s.length() == 0 || s.charAt(0) != 'a';"));
    }
    finally
    {
      AuditManager.getInstance().setAutoResolutionEnabled(false);
    }
  }
}
