/*
 * Audits Scopes.java once in @BeforeClass with variableUsage at high severity and
 * variableShouldBeFinal at low severity, and shares the resulting violations. One test checks
 * which field, parameter and local the variable scopes make the rules report; another checks which
 * of them each flag of the severity filter selects. A NamingConvention is checked against one
 * conforming name and several breaking ones and through an encode/decode round trip, and a
 * separate project checks usage counting for a qualified field access and a loop variable.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.audit.util.SeverityBasedAuditResultFilter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that rest on the variable scopes, the severity filter over their violations, and the
 * naming conventions.
 */
public class AuditRulesTest
{
  private static final String AUDIT = "com.lanrivia.assist.eclipse.audit.";

  private static AuditViolationSet violations;

  @BeforeClass
  public static void audit() throws Exception
  {
    AuditTestProject project = new AuditTestProject("auditrules");
    project.write("src/p/Scopes.java",
        "package p;\n"
      + "public class Scopes {\n"
      + "  private int count;\n"
      + "  private int changed;\n"
      + "  public Scopes() {\n"
      + "    count = 1;\n"
      + "    changed = 2;\n"
      + "  }\n"
      + "  public void bump(int count) {\n"
      + "    changed = count;\n"
      + "    int fixed = 3;\n"
      + "    int sum = 0;\n"
      + "    for (int i = 0; i < fixed; i++) {\n"
      + "      sum += i;\n"
      + "    }\n"
      + "    changed = sum + this.count;\n"
      + "  }\n"
      + "}\n");
    AnalysisItemSet set = AuditTestProject.ruleSet(AUDIT + "variableUsage", AUDIT + "variableShouldBeFinal");
    ((AuditRule) set.getAnalysisItem(AUDIT + "variableUsage")).setSeverity(AuditRule.HIGH_SEVERITY);
    ((AuditRule) set.getAnalysisItem(AUDIT + "variableShouldBeFinal")).setSeverity(AuditRule.LOW_SEVERITY);
    violations = project.audit(project.project, set);
  }

  @Test
  public void variableScopesDecideFinalAndShadowedVariables()
  {
    assertEquals(new HashSet<String>(Arrays.asList(
        AUDIT + "variableShouldBeFinal.fieldShouldBeFinal@3",
        AUDIT + "variableUsage.shadowsField@9",
        AUDIT + "variableShouldBeFinal.localShouldBeFinal@11")),
      new HashSet<String>(AuditTestProject.found(violations)));
  }

  @Test
  public void severityFilterSelectsBySeverity()
  {
    // The first flag alone keeps only the high-severity shadowsField violation.
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "variableUsage.shadowsField@9")),
      selected(new SeverityBasedAuditResultFilter(true, false, false)));
    // The third flag keeps the two low-severity variableShouldBeFinal violations, and the middle
    // flag keeps none because neither rule is set to the middle severity.
    assertEquals(2, selected(new SeverityBasedAuditResultFilter(false, false, true)).size());
    assertEquals(0, selected(new SeverityBasedAuditResultFilter(false, true, false)).size());
  }

  private static Set<String> selected(SeverityBasedAuditResultFilter filter)
  {
    // Entries are built as identifier@line, the same form the found strings take.
    Set<String> result = new HashSet<String>();
    for (AuditViolation violation : violations.getViolations())
      if (filter.select(violation))
        result.add(violation.getIdentifier() + "@" + violation.getLineNumber());
    return result;
  }

  @Test
  public void namingConventionChecksPrefixLengthAndCharacters()
  {
    NamingConvention convention = new NamingConvention();
    // The convention: prefix "I", an upper-case initial, upper or lower case inside, a lower-case
    // final that is checked apart from the inner characters, and a minimum length of 3.
    convention.setRequiredPrefix("I");
    convention.setAllowedInitialCharacter(NamingConvention.UPPER_CASE_LETTER);
    convention.setAllowedInternalCharacters(NamingConvention.UPPER_CASE_LETTER | NamingConvention.LOWER_CASE_LETTER);
    convention.setFinalSameAsInternal(false);
    convention.setAllowedFinalCharacter(NamingConvention.LOWER_CASE_LETTER);
    convention.setCheckMinimumLength(true);
    convention.setMinimumLength(3);

    assertTrue(convention.checkConformanceOf("IFooBar").isConformant());
    // FooBar lacks the prefix; IfooBar differs from IFooBar only in the lower-case letter after
    // the prefix; IFoo_ar has an underscore inside; IFooBaR ends in an upper-case letter.
    assertFalse(convention.checkConformanceOf("FooBar").isConformant());
    assertFalse(convention.checkConformanceOf("IFo").isConformant());
    assertFalse(convention.checkConformanceOf("IfooBar").isConformant());
    assertFalse(convention.checkConformanceOf("IFoo_ar").isConformant());
    assertFalse(convention.checkConformanceOf("IFooBaR").isConformant());

    // Encoding the decoded convention must give the same string, and the decoded copy must still
    // reject IFo.
    NamingConvention decoded = NamingConvention.decode(convention.encode());
    assertEquals(convention.encode(), decoded.encode());
    assertFalse(decoded.checkConformanceOf("IFo").isConformant());
  }

  @Test
  public void variableUsageCountsQualifiedFieldsAndLoopVariablesWhereTheyBelong() throws Exception
  {
    AuditTestProject project = new AuditTestProject("auditrulesusage");
    project.write("src/p/Usage.java",
        "package p;\n"
      + "public class Usage {\n"
      + "  static class Box { int size; }\n"
      + "  int run(Box box, java.util.List<String> items) {\n"
      + "    int size = 0;\n"
      + "    int n = box.size;\n"
      + "    for (String item : items) {\n"
      + "      n++;\n"
      + "    }\n"
      + "    return n;\n"
      + "  }\n"
      + "}\n");
    assertEquals(new HashSet<String>(Arrays.asList(AUDIT + "variableUsage.assignedButNotReferenced@5")),
      AuditTestProject.withPrefix(AuditTestProject.found(project.audit(project.project,
        AuditTestProject.ruleSet(AUDIT + "variableUsage"))), AUDIT + "variableUsage"));
  }
}
