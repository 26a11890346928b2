/*
 * Writes one bean definition file into a shared workspace project and audits it with sets that
 * hold a single Spring rule. Each result is an id string of the form rule id, dot, violation name,
 * "@" and the line of the file. The project and file are created once, before any test runs, and
 * all tests read them. One test changes a setting on a rule held by its set, then audits again
 * with that same set.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.eclipse.analysis.audit.rule.spring.DontUseDefaultBeanNamesAuditRule;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Spring rules as Eclipse joins them: registered by the pack's plug-in, they audit a bean
 * definition file of a workspace project.
 */
public class SpringRulesTest
{
  /**
   * Rule ids share this prefix, and each expected result adds the violation name and its line to a
   * rule id.
   */
  private static final String PREFIX = "com.lanrivia.assist.eclipse.spring.";

  private static RuleTestProject project;
  private static IFile beans;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new RuleTestProject("springrules");
    // The first bean has an id and autowire="byName", the second has only a name attribute, and
    // the third has neither id nor name.
    beans = project.write("war/WEB-INF/beans.xml",
        "<beans>\n"
      + "  <bean id=\"a\" class=\"p.A\" autowire=\"byName\"/>\n"
      + "  <bean name=\"b\" class=\"p.A\"/>\n"
      + "  <bean class=\"p.A\"/>\n"
      + "</beans>\n");
  }

  @Test
  public void beanFileIsAudited()
  {
    // Only the bean on the second line declares autowire, so that bean alone is reported.
    assertEquals(Arrays.asList(PREFIX + "avoidUsingAutowiring.autowiringUsed@2"),
      project.audit(beans, RuleTestProject.ruleSet(PREFIX + "avoidUsingAutowiring")));
  }

  @Test
  public void beanNamesCountOnlyWhenAllowed()
  {
    String rule = PREFIX + "dontUseDefaultBeanNames";
    AnalysisItemSet set = RuleTestProject.ruleSet(rule);
    // With default settings the bean with only a name (third line) and the bean with no id or name
    // (fourth line) are both reported, while the bean with an id passes.
    assertEquals(Arrays.asList(rule + ".beanNameViolation@3", rule + ".beanNameViolation@4"), project.audit(beans, set));
    ((DontUseDefaultBeanNamesAuditRule) set.getAnalysisItem(rule)).setAllowNames(true);
    // Once names are allowed, only the bean on the fourth line is still reported.
    assertEquals(Arrays.asList(rule + ".beanNameViolation@4"), project.audit(beans, set));
  }

  @Test
  public void missingPropertyFileHighlightsItsLocation() throws Exception
  {
    // The location value names a properties file that the test never writes into the project.
    String text = "<beans>\n"
      + "  <bean class=\"org.springframework.beans.factory.config.PropertyPlaceholderConfigurer\">\n"
      + "    <property name=\"location\"><value>WEB-INF/app.properties</value></property>\n"
      + "  </bean>\n"
      + "  <bean class=\"p.A\"><property name=\"url\"><value>${db.url}</value></property></bean>\n"
      + "</beans>\n";
    // Violation objects are returned here instead of id strings, so the highlight offsets can be
    // checked.
    AuditViolation[] violations = project.violations(project.write("war/WEB-INF/placeholder.xml", text),
      RuleTestProject.ruleSet(PREFIX + "propertyFileMustExists"));
    assertEquals(1, violations.length);
    // The highlight offsets index into the written text, so the span must cover exactly the
    // location value.
    assertEquals("WEB-INF/app.properties", text.substring(violations[0].getHighlightStart(), violations[0].getHighlightEnd()));
  }
}
