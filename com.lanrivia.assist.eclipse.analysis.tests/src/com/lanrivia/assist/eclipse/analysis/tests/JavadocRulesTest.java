/*
 * Writes one class with a mix of complete, partial, non-standard and non-Javadoc comments. It
 * audits the project with the type and method Javadoc rules at their defaults and compares the
 * full sorted set of violations. It then allows a non-Javadoc comment that holds only a see tag
 * and audits again.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.rule.MethodJavadocAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The Javadoc rules check the comments of types and methods against their settings.
 */
public class JavadocRulesTest
{
  private static final String TYPE = "com.lanrivia.assist.eclipse.audit.typeJavadoc";
  private static final String METHOD = "com.lanrivia.assist.eclipse.audit.methodJavadoc";

  @Test
  public void commentsAreCheckedAgainstTheSettings() throws Exception
  {
    AuditTestProject project = new AuditTestProject("javadoc");
    project.write("src/p/Docs.java",
        "package p;\n"
      + "/**\n"
      + " * A list.\n"
      + " * @param <T> the element\n"
      + " */\n"
      + "public class Docs<T, U> {\n"
      + "  /**\n"
      + "   * Adds.\n"
      + "   * @param value the value\n"
      + "   * @exception java.io.IOException if it fails\n"
      + "   * @todo later\n"
      + "   */\n"
      + "  public int add(T value, int count) throws java.io.IOException { return 0; }\n"
      + "  /** Clears. */\n"
      + "  public void clear() throws java.io.IOException {}\n"
      + "  /* (non-Javadoc) @see java.lang.Object#toString() */\n"
      + "  public String toString() { return \"\"; }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(TYPE, METHOD);
    // TreeSets make order irrelevant and would hide a duplicate violation.
    assertEquals(new TreeSet<String>(Arrays.asList(TYPE + ".missingAuthor@6", TYPE + ".missingVersion@6",
      TYPE + ".missingParam@6", METHOD + ".exceptionTag@10", METHOD + ".unknownTag@11",
      METHOD + ".missingParam@13", METHOD + ".missingReturn@13", METHOD + ".missingThrows@15", METHOD + ".missing@17")),
      new TreeSet<String>(AuditTestProject.found(project.audit(project.project, set))));

    ((MethodJavadocAuditRule) set.getAnalysisItem(METHOD)).setAllowsNonJavadocOnlySeeTag(true);
    // Only the toString violation is checked again; the other violations are not compared after
    // the setting changes.
    assertEquals(false, AuditTestProject.found(project.audit(project.project, set)).contains(METHOD + ".missing@17"));
  }
}
