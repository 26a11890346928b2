/*
 * Runs audits the way the plug-in runs them, against a workspace project of two sample files
 * created once in @BeforeClass. The tests check four things: that more than 300 rule descriptors
 * come from the registry; that with every rule enabled the audit logs no exception and reports no
 * unparsable unit; that two chosen rules report at the expected lines and honour a disabling
 * comment; and that saving an AuditFile keeps its reference to a rule set held in another file.
 * Expected violations are compared as "identifier@line" strings built by AuditTestProject.found.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditFile;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The audit job as Eclipse joins it: the rules come from the plug-in's extension registry and an
 * audit of a workspace project reports their violations at their lines.
 */
public class AuditJobTest
{
  private static final String UNUSED = "com.lanrivia.assist.eclipse.audit.variableUsage.assignedButNotReferenced";
  private static final String CLASS_NAME = "com.lanrivia.assist.eclipse.audit.classNamingConvention.invalidName";

  private static AuditTestProject project;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new AuditTestProject("auditjob");
    project.write("src/p/Sample.java",
        "package p;\n"
      + "\n"
      + "public class Sample {\n"
      + "  public int compute() {\n"
      + "    int unused = 1;\n"
      + "    return 2;\n"
      + "  }\n"
      + "}\n");
    project.write("src/p/lowerName.java",
        "package p;\n"
      + "class lowerName {\n"
      + "  int twice(int value) {\n"
      + "    int kept = value; " + "// " + LineInfoBuilder.AUDIT_RULE_COMMENT_PREFIX + "disable variableUsage\n"
      + "    return value * 2;\n"
      + "  }\n"
      + "}\n");
  }

  @Test
  public void rulesAreRegistered()
  {
    // 300 is only a lower bound on the number of registered rules.
    assertTrue(AuditManager.getInstance().getAnalysisItemDescriptors().length > 300);
  }

  @Test
  public void everyRuleRunsWithoutFailing()
  {
    // Starts from an empty set and enables each of its items, so every registered rule takes part
    // in the one audit.
    AnalysisItemSet set = AuditManager.getInstance().createEmptyAnalysisItemSet("all");
    AnalysisItem[] items = set.getAnalysisItems();
    for (int i = 0; i < items.length; i++)
      items[i].setEnabled(true);
    final List<String> failures = new ArrayList<String>();
    // Only log entries that carry an exception are collected, so a rule that logs a failure
    // instead of throwing one is still caught.
    ILogListener listener = new ILogListener() {
      public void logging(IStatus status, String plugin) {
        if (status.getException() != null) failures.add(status.getMessage() + ": " + status.getException());
      }
    };
    // The listener is removed in finally so it cannot outlive the test, even when the audit
    // throws.
    Platform.addLogListener(listener);
    List<String> found;
    try {
      found = AuditTestProject.found(project.audit(project.project, set));
    } finally {
      Platform.removeLogListener(listener);
    }
    assertEquals(failures.toString(), 0, failures.size());
    // The lower bound only checks that the rules produced findings at all.
    assertTrue(found.size() > 2);
    for (String violation : found)
      assertFalse(found.toString(), violation.startsWith("com.lanrivia.assist.eclipse.audit.unparsableCompilationUnit"));
  }

  @Test
  public void auditFindsViolationsAtTheirLines()
  {
    AnalysisItemSet set = AuditTestProject.ruleSet("com.lanrivia.assist.eclipse.audit.variableUsage",
      "com.lanrivia.assist.eclipse.audit.classNamingConvention");
    AuditViolationSet violations = project.audit(project.project, set);
    List<String> found = AuditTestProject.found(violations);
    assertTrue(found.toString(), found.contains(UNUSED + "@5"));
    assertTrue(found.toString(), found.contains(CLASS_NAME + "@2"));
    // the unused variable on line 4 of lowerName.java is disabled by the comment on its line
    assertEquals(found.toString(), Arrays.asList(UNUSED + "@5", CLASS_NAME + "@2").size(), found.size());
  }

  @Test
  public void savingKeepsARuleSetReadFromAnotherFile() throws Exception
  {
    // A separate project keeps this .audit file from affecting the audits of the shared project.
    AuditTestProject other = new AuditTestProject("auditfile");
    other.write("src/sets.xml", "<auditRuleSets><auditRuleSet name=\"rules\"/></auditRuleSets>");
    // The rule set is referenced as file path plus set name: the set "rules" inside src/sets.xml.
    IFile audit = other.write(".audit", "<auditControlFile version=\"1.0\">"
      + "<audit name=\"Main\" auditRuleSet=\"src/sets.xml/rules\"/></auditControlFile>");
    AuditFile file = new AuditFile(other.project);
    assertEquals("rules", file.getAnalyses()[0].getAnalysisItemSet().getName());
    // save rewrites .audit, and the check below requires the path-plus-name reference to come
    // through unchanged.
    file.save();
    String saved = new String(audit.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(saved, saved.contains("auditRuleSet=\"src/sets.xml/rules\""));
  }
}
