package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CaughtExceptionsAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DisallowedExceptionsAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.LineLengthAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.SourceLengthAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.TypeMemberOrderingAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.UseForLoopAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.strategy.MemberOrderingStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules whose settings the rule editors change: each on code that breaks it and code that passes.
 */
public class ConfigurableRulesTest
{
  /**
   * Prefix of every rule id; a violation id is the rule id followed by "." and the kind of
   * violation.
   */
  private static final String AUDIT = "com.lanrivia.assist.eclipse.audit.";

  /**
   * Shared state filled by audit before any test runs; loops is kept so the useForLoop test can
   * re-audit only that file.
   */
  private static AuditTestProject project;
  private static IFile loops;
  private static List<String> found;

  @BeforeClass
  public static void audit() throws Exception
  {
    project = new AuditTestProject("configurablerules");
    // Values.java lines: 4 adds 1 to Integer.MAX_VALUE, 5 divides 0.0 by 0, 6 is arithmetic on
    // literals only, 7 subtracts BIG from itself, 9 divides by 0 and by 2, and 11 repeats the
    // overflow inside parentheses.
    project.write("src/p/Values.java",
        "package p;\n"
      + "public class Values {\n"
      + "  static final int BIG = Integer.MAX_VALUE;\n"
      + "  int overflow = BIG + 1;\n"
      + "  double nan = 0.0 / 0;\n"
      + "  int literals = 60 * 60 + -1;\n"
      + "  int zero = BIG - BIG;\n"
      + "  int divide(int x) {\n"
      + "    return x / 0 + x / 2;\n"
      + "  }\n"
      + "  int shift(int x) { return x + (BIG + 1); }\n"
      + "}\n");
    project.write("src/p/Names.java",
        "package p;\n"
      + "public class Names {\n"
      + "  int counter;\n"
      + "  int countor;\n"
      + "  int item;\n"
      + "  int items;\n"
      + "  void run(String value, String values) { }\n"
      + "  public int hashcode() { return 0; }\n"
      + "  public String toString() { return \"\"; }\n"
      + "}\n");
    loops = project.write("src/p/Loops.java",
        "package p;\n"
      + "import java.util.Iterator;\n"
      + "public class Loops {\n"
      + "  void run(Iterator<String> it, int n) {\n"
      + "    while (it.hasNext()) it.next();\n"
      + "    while (n > 0) n--;\n"
      + "    for (int i = 0; i < n; i++) { }\n"
      + "  }\n"
      + "}\n");
    // The whole project is audited, so found mixes violations from all three files and every test
    // must filter by prefix.
    found = AuditTestProject.found(project.audit(project.project, AuditTestProject.ruleSet(AUDIT + "expressionValue",
      AUDIT + "avoidSimilarNames", AUDIT + "misspelledMethodName", AUDIT + "useForLoop")));
  }

  @Test
  public void expressionValueFlagsOverflowNaNZeroAndDivisionByZeroButNotLiteralAssignments()
  {
    assertEquals(new HashSet<String>(Arrays.asList(
        AUDIT + "expressionValue.overflow@4",
        AUDIT + "expressionValue.nan@5",
        AUDIT + "expressionValue.zero@7",
        AUDIT + "expressionValue.divisionByZero@9",
        AUDIT + "expressionValue.overflow@11")),
      AuditTestProject.withPrefix(found, AUDIT + "expressionValue."));
  }

  @Test
  public void similarNamesAndPluralFieldsAreFlaggedButPluralVariablesAreNotByDefault()
  {
    assertEquals(new HashSet<String>(Arrays.asList(
        AUDIT + "avoidSimilarNames.similar@4",
        AUDIT + "avoidSimilarNames.plural@6")),
      AuditTestProject.withPrefix(found, AUDIT + "avoidSimilarNames."));
  }

  @Test
  public void aMethodSpelledLikeAnInheritedOneIsFlaggedAndAnOverridingOneIsNot()
  {
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "misspelledMethodName.misspelled@8")),
      AuditTestProject.withPrefix(found, AUDIT + "misspelledMethodName."));
  }

  @Test
  public void useForLoopFlagsEveryWhileLoopOrOnlyIteratorLoops() throws Exception
  {
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "useForLoop.whileLoop@5", AUDIT + "useForLoop.whileLoop@6")),
      AuditTestProject.withPrefix(found, AUDIT + "useForLoop."));

    // A new set is built so that changing this rule's settings cannot affect the found list shared
    // by other tests.
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "useForLoop");
    UseForLoopAuditRule rule = (UseForLoopAuditRule) set.getAnalysisItem(AUDIT + "useForLoop");
    rule.setFlagAll(false);
    rule.setFlagIterator(true);
    assertEquals(Arrays.asList(AUDIT + "useForLoop.whileLoop@5"),
      AuditTestProject.found(project.audit(JavaCore.create(loops), set)));
  }

  @Test
  public void aNestedExceptionAddedInTheEditorIsFlaggedWhereCaught() throws Exception
  {
    IFile nested = project.write("src/p/Nested.java",
        "package p;\n"
      + "public class Nested {\n"
      + "  static class Failure extends RuntimeException { }\n"
      + "  void run() {\n"
      + "    try { run(); } catch (Nested.Failure e) { }\n"
      + "  }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "caughtExceptions");
    CaughtExceptionsAuditRule rule = (CaughtExceptionsAuditRule) set.getAnalysisItem(AUDIT + "caughtExceptions");
    // The editor stores the name that IType.getFullyQualifiedName() gives, '$' before a nested type.
    rule.setDisallowedExceptions(new DisallowedExceptionsAuditRule.ExceptionInfo[] { rule.new ExceptionInfo("p.Nested$Failure") });
    assertEquals(Arrays.asList(AUDIT + "caughtExceptions.disallowed@5"),
      AuditTestProject.found(project.audit(JavaCore.create(nested), set)));
  }

  @Test
  public void sourceLengthDoesNotCountTheCommentsAfterALiteralEndingInABackslash() throws Exception
  {
    IFile lengths = project.write("src/p/Lengths.java",
        "package p;\n"
      + "public class Lengths {\n"
      + "  String run() {\n"
      + "    String s = \"\\\\\"; // one\n"
      + "    // two\n"
      + "    // three\n"
      + "    return s;\n"
      + "  }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "sourceLength");
    ((SourceLengthAuditRule) set.getAnalysisItem(AUDIT + "sourceLength")).setMaxMethodLength(4);
    // If the closing quote were read as escaped, the rest of the file would count as string text
    // and the comment lines would push the method past 4.
    assertEquals(Collections.emptyList(), AuditTestProject.found(project.audit(JavaCore.create(lengths), set)));
  }

  @Test
  public void sourceLengthDoesNotCountTheCommentsAfterACharLiteralHoldingAQuote() throws Exception
  {
    IFile quotes = project.write("src/p/Quotes.java",
        "package p;\n"
      + "public class Quotes {\n"
      + "  char run() {\n"
      + "    char c = '\"'; // one\n"
      + "    // two\n"
      + "    // three\n"
      + "    return c;\n"
      + "  }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "sourceLength");
    ((SourceLengthAuditRule) set.getAnalysisItem(AUDIT + "sourceLength")).setMaxMethodLength(4);
    assertEquals(Collections.emptyList(), AuditTestProject.found(project.audit(JavaCore.create(quotes), set)));
  }

  @Test
  public void anIgnoredFieldDoesNotBecomeTheMemberThatLaterOnesAreOrderedAfter() throws Exception
  {
    IFile members = project.write("src/p/Members.java",
        "package p;\n"
      + "public class Members {\n"
      + "  Members() { }\n"
      + "  int zone;\n"
      + "  Members(int x) { }\n"
      + "  void run() { }\n"
      + "  int zeta;\n"
      + "  void stop() { }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "typeMemberOrdering");
    TypeMemberOrderingAuditRule rule = (TypeMemberOrderingAuditRule) set.getAnalysisItem(AUDIT + "typeMemberOrdering");
    rule.setOrderAllMembers(true);
    // Ignoring order-dependent members is what lets the fields zone and zeta drop out of the
    // comparison in both orders tried below.
    rule.setIgnoreOrderDependentMembers(true);
    for (String order : new String[] { MemberOrderingStrategy.CONSTRUCTORS_FIRST, MemberOrderingStrategy.ALPHABETICAL }) {
      rule.setOrderAllMembersRuleName(order);
      // The order name is the assertion message, so a failure names the order that produced
      // violations.
      assertEquals(order, Collections.emptySet(), AuditTestProject.withPrefix(
        AuditTestProject.found(project.audit(JavaCore.create(members), set)), AUDIT + "typeMemberOrdering.orderAllMembers"));
    }
  }

  @Test
  public void typeMemberOrderingOrdersMembersAlphabeticallyUntilAnotherOrderIsChosen() throws Exception
  {
    IFile sorted = project.write("src/p/Sorted.java",
        "package p;\n"
      + "public class Sorted {\n"
      + "  void b() { }\n"
      + "  void a() { }\n"
      + "}\n");
    assertEquals(Arrays.asList(AUDIT + "typeMemberOrdering.orderAllMembers@4"), AuditTestProject.found(
      project.audit(JavaCore.create(sorted), AuditTestProject.ruleSet(AUDIT + "typeMemberOrdering"))));
  }

  @Test
  public void anEndOfLineCommentCoversEveryLocalVariableDeclaredOnItsLine() throws Exception
  {
    IFile locals = project.write("src/p/Locals.java",
        "package p;\n"
      + "public class Locals {\n"
      + "  int run() {\n"
      + "    int a = 1, b = 2; // the bounds\n"
      + "    int c = 3, d = 4;\n"
      + "    return a + b + c + d;\n"
      + "  }\n"
      + "}\n");
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "commentLocalVariables.uncommented@5")),
      new HashSet<String>(AuditTestProject.found(project.audit(JavaCore.create(locals),
        AuditTestProject.ruleSet(AUDIT + "commentLocalVariables")))));
  }

  @Test
  public void lineLengthWithoutEndOfLineCommentsMeasuresTheFirstLineLikeTheOthers() throws Exception
  {
    // First.java is one line, well over 40 characters, and holds no comment, so it must be
    // measured like any other line.
    IFile first = project.write("src/p/First.java",
        "package p; public class First { int first; int second; int third; }\n");
    IFile disabled = project.write("src/p/Disabled.java",
        "// $codepro.audit.disable numericLiterals, stringLiterals, accidentalConcatenation\n"
      + "package p;\n"
      + "public class Disabled { }\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "lineLength");
    LineLengthAuditRule rule = (LineLengthAuditRule) set.getAnalysisItem(AUDIT + "lineLength");
    rule.setMaxLineLength(40);
    rule.setIgnoreEOLComments(true);
    assertEquals(Arrays.asList(AUDIT + "lineLength.tooManyCharacters@1"),
      AuditTestProject.found(project.audit(JavaCore.create(first), set)));
    assertEquals(Collections.emptyList(), AuditTestProject.found(project.audit(JavaCore.create(disabled), set)));
  }

  @Test
  public void sourceLengthCountsALineHoldingOnlyACharLiteral() throws Exception
  {
    IFile chars = project.write("src/p/Chars.java",
        "package p;\n"
      + "public class Chars {\n"
      + "  char[] run() {\n"
      + "    return new char[] {\n"
      + "      'a'\n"
      + "    };\n"
      + "  }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "sourceLength");
    ((SourceLengthAuditRule) set.getAnalysisItem(AUDIT + "sourceLength")).setMaxMethodLength(4);
    assertEquals(Collections.singletonList(AUDIT + "sourceLength.method@3"),
      AuditTestProject.found(project.audit(JavaCore.create(chars), set)));
  }
}
