/*
 * Tests share one workspace project, and several of them write the same WEB-INF/struts-config.xml
 * path. Each test writes every file its audit needs, so the result of one test does not rest on
 * what an earlier test wrote. config builds the file from the shared action mappings plus an
 * optional plug-in fragment. Each audit uses a set holding one Struts rule and compares the
 * returned rule.violation@line strings.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Struts rules as Eclipse joins them: registered by the pack's plug-in, they audit the
 * struts-config.xml of a workspace project.
 */
public class StrutsRulesTest
{
  private static final String PREFIX = "com.lanrivia.assist.eclipse.struts.";
  /**
   * The first action sets validate to lowercase "false" and the second to "False". They fall on
   * the third and fourth lines of the built file.
   */
  private static final String ACTIONS =
      "  <action-mappings>\n"
    + "    <action path=\"/a\" type=\"p.A\" validate=\"false\"/>\n"
    + "    <action path=\"/b\" type=\"p.B\" validate=\"False\"/>\n"
    + "  </action-mappings>\n";

  private static RuleTestProject project;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new RuleTestProject("strutsrules");
  }

  /**
   * The fragment goes after the action mappings. An empty string gives a config with no plug-in at
   * all.
   */
  private static IFile config(String plugIn) throws Exception
  {
    return project.write("WEB-INF/struts-config.xml", "<struts-config>\n" + ACTIONS + plugIn + "</struts-config>\n");
  }

  @Test
  public void strutsConfigIsAudited() throws Exception
  {
    // Only the lowercase "false" on the third line is reported. The capitalised "False" on the
    // fourth line is not.
    assertEquals(Arrays.asList(PREFIX + "validatorDisabled.validateFalse@3"),
      project.audit(config(""), RuleTestProject.ruleSet(PREFIX + "validatorDisabled")));
  }

  @Test
  public void validatorPlugInMustBeDeclared() throws Exception
  {
    String rule = PREFIX + "strutsValidatorNotInUse";
    // With no plug-in declared, the single violation is placed on the first line, the root
    // element.
    assertEquals(Arrays.asList(rule + ".noValidatorPlugIn@1"), project.audit(config(""), RuleTestProject.ruleSet(rule)));
    // Declaring the validator plug-in by its class name clears the violation.
    assertEquals(Collections.emptyList(), project.audit(
      config("  <plug-in className=\"org.apache.struts.validator.ValidatorPlugIn\"/>\n"), RuleTestProject.ruleSet(rule)));
  }

  @Test
  public void validatorFilesListedWithoutSpacesAreEachFound() throws Exception
  {
    // Both validator files exist before the config names them, so each path can be found.
    project.write("WEB-INF/validator-rules.xml", "<form-validation/>\n");
    project.write("WEB-INF/validation.xml", "<form-validation/>\n");
    // The pathnames value lists both files, separated only by a comma, and each must resolve for
    // the audit to stay empty.
    assertEquals(Collections.emptyList(), project.audit(config(
        "  <plug-in className=\"org.apache.struts.validator.ValidatorPlugIn\">\n"
      + "    <set-property property=\"pathnames\" value=\"/WEB-INF/validator-rules.xml,/WEB-INF/validation.xml\"/>\n"
      + "  </plug-in>\n"), RuleTestProject.ruleSet(PREFIX + "validatorConfigurationFileDoesNotExist")));
  }

  @Test
  public void requestScopeFormNeedsNoReset() throws Exception
  {
    // A stub ActionForm in the project's source lets F's superclass resolve.
    project.write("src/org/apache/struts/action/ActionForm.java", "package org.apache.struts.action;\npublic abstract class ActionForm {}\n");
    IFile form = project.write("src/p/F.java", "package p;\npublic class F extends org.apache.struts.action.ActionForm {}\n");
    // Form f is used only by an action with request scope.
    project.write("WEB-INF/struts-config.xml", "<struts-config>\n"
      + "  <form-beans><form-bean name=\"f\" type=\"p.F\"/></form-beans>\n"
      + "  <action-mappings><action path=\"/f\" name=\"f\" scope=\"request\"/></action-mappings>\n"
      + "</struts-config>\n");
    // The audit runs on the form's Java source, not on the config, and it finds nothing for a
    // request-scoped form.
    assertEquals(Collections.emptyList(), project.audit(form, RuleTestProject.ruleSet(PREFIX + "sessionScopeFormNeedsReset")));
  }
}
