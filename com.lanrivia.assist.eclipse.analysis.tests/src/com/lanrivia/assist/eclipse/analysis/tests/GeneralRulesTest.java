/*
 * Checks general audit rules. The BeforeClass method audits two files in one project with four
 * rules, and the first three tests filter that shared result by prefix. Every later test builds
 * its own project with one file, so its rules see nothing else. The cases cover array declarators,
 * entry points, Class.getName, null checks after switches, loops and continue, classpath entries,
 * logging during a file audit, nested types in interfaces, loop exits and annotation indentation.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * General rules on plain declarations and calls, and the null checks that rest on the variable
 * states after loops and switches.
 */
public class GeneralRulesTest
{
  private static final String AUDIT = "com.lanrivia.assist.eclipse.audit.";

  private static List<String> found;

  @BeforeClass
  public static void audit() throws Exception
  {
    AuditTestProject project = new AuditTestProject("generalrules");
    project.write("src/p/Decls.java",
        "package p;\n"
      + "public class Decls {\n"
      + "  public static void main(String... args) { }\n"
      + "  void copy(String names[], int[] sizes) { }\n"
      + "  String name(Class<?> type) {\n"
      + "    return type.getName();\n"
      + "  }\n"
      + "}\n");
    project.write("src/p/Nulls.java",
        "package p;\n"
      + "public class Nulls {\n"
      + "  String afterSwitch(String s, int k) {\n"
      + "    s = \"a\";\n"
      + "    switch (k) { case 1: s = null; }\n"
      + "    return s == null ? \"none\" : s;\n"
      + "  }\n"
      + "  String afterLoop(String s, int k) {\n"
      + "    if (s == null) {\n"
      + "      while (k > 0) { return \"x\"; }\n"
      + "    }\n"
      + "    return s == null ? \"none\" : s;\n"
      + "  }\n"
      + "}\n");
    found = AuditTestProject.found(project.audit(project.project, AuditTestProject.ruleSet(
      AUDIT + "badlyLocatedArrayDeclarators", AUDIT + "entryPointMethod", AUDIT + "classGetNameUsage",
      AUDIT + "unnecessaryNullCheck")));
  }

  @Test
  public void bracketsAfterAParameterNameAreFlaggedAndAVarargsMainIsNot()
  {
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "badlyLocatedArrayDeclarators.withType@4")),
      AuditTestProject.withPrefix(found, AUDIT + "badlyLocatedArrayDeclarators."));
    assertEquals(new HashSet<String>(), AuditTestProject.withPrefix(found, AUDIT + "entryPointMethod."));
  }

  @Test
  public void getNameOnAParameterizedClassIsFlagged()
  {
    // This violation id starts with a different prefix from the rule id, so it is filtered with
    // its own prefix.
    assertEquals(new HashSet<String>(Arrays.asList("com.lanrivia.assist.eclipse.analysis.classGetNameUsage.avoid@6")),
      AuditTestProject.withPrefix(found, "com.lanrivia.assist.eclipse.analysis.classGetNameUsage."));
  }

  @Test
  public void aSwitchWithoutDefaultOrALoopThatReturnsLeavesTheNullCheckNeeded()
  {
    assertEquals(new HashSet<String>(), AuditTestProject.withPrefix(found, AUDIT + "unnecessaryNullCheck."));
  }

  @Test
  public void aNullSetBeforeAContinueReachesTheNextPass() throws Exception
  {
    AuditTestProject project = new AuditTestProject("generalcontinue");
    project.write("src/p/Skips.java",
        "package p;\n"
      + "public class Skips {\n"
      + "  void run(int k) {\n"
      + "    String s = \"a\";\n"
      + "    while (k > 0) {\n"
      + "      if (s == null) return;\n"
      + "      k--;\n"
      + "      if (k == 5) { s = null; continue; }\n"
      + "    }\n"
      + "  }\n"
      + "}\n");
    assertEquals(Arrays.asList(), AuditTestProject.found(project.audit(project.project,
      AuditTestProject.ruleSet(AUDIT + "unnecessaryNullCheck"))));
  }

  @Test
  public void theSourceFolderAndTheJREAreNeededByClassesWithoutImports() throws Exception
  {
    AuditTestProject project = new AuditTestProject("generalclasspath");
    // Plain uses only java.lang, yet both the src entry and the JRE container are expected to
    // count as used.
    project.write("src/p/Plain.java",
        "package p;\n"
      + "public class Plain {\n"
      + "  String name() { return toString(); }\n"
      + "}\n");
    assertEquals(Arrays.asList(), AuditTestProject.found(project.audit(project.project,
      AuditTestProject.ruleSet(AUDIT + "unnecessaryClasspathEntry"))));
  }

  @Test
  public void aFileAuditedWithoutItsProjectLogsNoClasspathError() throws Exception
  {
    AuditTestProject project = new AuditTestProject("generalclasspathfile");
    IFile file = project.write("src/p/Plain.java", "package p;\nimport java.util.List;\npublic class Plain { List<String> names; }\n");
    // Collects every status any plugin logs while the file is audited; the finally block removes
    // the listener even if the audit throws, so later tests are not recorded.
    final List<IStatus> logged = new ArrayList<IStatus>();
    ILogListener listener = new ILogListener()
    {
      public void logging(IStatus status, String plugin)
      {
        logged.add(status);
      }
    };
    Platform.addLogListener(listener);
    try
    {
      project.audit(JavaCore.create(file), AuditTestProject.ruleSet(AUDIT + "unnecessaryClasspathEntry"));
    }
    finally
    {
      Platform.removeLogListener(listener);
    }
    // Any logged status fails the test, not only errors.
    assertEquals(Arrays.asList(), logged);
  }

  @Test
  public void aNestedTypeNeitherEndsTheInterfaceNorMakesItsMemberTypePackageVisible() throws Exception
  {
    AuditTestProject project = new AuditTestProject("generalnesting");
    project.write("src/p/Api.java",
        "package p;\n"
      + "public interface Api {\n"
      + "  class Part {\n"
      + "    public static class Piece { }\n"
      + "  }\n"
      + "  void run(final int times);\n"
      + "}\n");
    assertEquals(Arrays.asList(AUDIT + "finalMethodParameterInInterface.finalParam@6"),
      AuditTestProject.found(project.audit(project.project, AuditTestProject.ruleSet(
        AUDIT + "finalMethodParameterInInterface", AUDIT + "publicNestedTypeInPackageVisibleType"))));
  }

  @Test
  public void loopsAndRecursionAreJudgedByTheirRealExits() throws Exception
  {
    AuditTestProject project = new AuditTestProject("loopexits");
    project.write("src/p/Loops.java",
        "package p;\n"
      + "public class Loops {\n"
      + "  void spin(int k) {\n"
      + "    while (k > 0) { switch (k) { case 1: break; } }\n"
      + "  }\n"
      + "  void print(int i) {\n"
      + "    while (i < 10) { System.out.println(i); }\n"
      + "  }\n"
      + "  void count(int i, java.io.Reader in) throws Exception {\n"
      + "    while (i < 10) {\n"
      + "      int c = in.read();\n"
      + "      if (c > 0) { if (c > 5) i++; }\n"
      + "    }\n"
      + "  }\n"
      + "  int total(java.util.List<Loops> parts) {\n"
      + "    int sum = 1;\n"
      + "    for (Loops part : parts) sum += part.total(parts);\n"
      + "    return sum;\n"
      + "  }\n"
      + "}\n");
    List<String> loops = AuditTestProject.found(project.audit(project.project,
      AuditTestProject.ruleSet(AUDIT + "potentialInfiniteLoop", AUDIT + "recursiveCallWithNoCheck")));
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "potentialInfiniteLoop.found@4", AUDIT + "potentialInfiniteLoop.found@7")),
      new HashSet<String>(loops));
  }

  @Test
  public void theHeaderOfAnAnnotatedClassOrEnumIsIndentedLikeItsAnnotation() throws Exception
  {
    AuditTestProject project = new AuditTestProject("generalindent");
    // Each annotation sits on its own line, and the class and enum headers start at the same
    // indentation as their annotations.
    project.write("src/p/Marked.java",
        "package p;\n"
      + "@SuppressWarnings({\"a\", \"b\"})\n"
      + "public class Marked {\n"
      + "\t@Deprecated\n"
      + "\tenum Kind {\n"
      + "\t\tA\n"
      + "\t}\n"
      + "}\n");
    assertEquals(Arrays.asList(), AuditTestProject.found(project.audit(project.project,
      AuditTestProject.ruleSet(AUDIT + "indentCodeWithinBlocks"))));
  }
}
