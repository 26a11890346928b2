/*
 * Builds one workspace project holding a faces-config, stub framework classes and a backing bean.
 * Each test audits it with a rule set of a single rule and compares the result with a list of
 * "rule.violation@line" ids. The project is created once per class, so files written by one test
 * stay there for the rest.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JavaServer Faces rules as Eclipse joins them: registered by the pack's plug-in, they audit a
 * backing bean against the project's faces-config.xml.
 */
public class JavaServerFacesRulesTest
{
  /**
   * Both rule ids and violation ids begin with this prefix.
   */
  private static final String PREFIX = "com.lanrivia.assist.eclipse.javaserverfaces.";

  private static RuleTestProject project;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new RuleTestProject("jsfrules");
    // Declares p.Bean as a managed bean and "success" as the only navigation outcome.
    project.write("WEB-INF/faces-config.xml",
        "<faces-config>\n"
      + "  <managed-bean><managed-bean-name>bean</managed-bean-name><managed-bean-class>p.Bean</managed-bean-class>"
      + "<managed-bean-scope>request</managed-bean-scope></managed-bean>\n"
      + "  <navigation-rule><navigation-case><from-outcome>success</from-outcome></navigation-case></navigation-rule>\n"
      + "</faces-config>\n");
    // The stubs let the bean's imports resolve, so the rules get bindings for the parameter types.
    project.write("src/javax/faces/context/FacesContext.java", "package javax.faces.context; public class FacesContext {}");
    project.write("src/javax/faces/component/UIComponent.java", "package javax.faces.component; public class UIComponent {}");
    project.write("src/p/Bean.java",
        "package p;\n"
      + "import javax.faces.context.FacesContext;\n"
      + "import javax.faces.component.UIComponent;\n"
      + "public class Bean {\n"
      + "  public String save() { return \"sucess\"; }\n"
      + "  public String load() { return \"success\"; }\n"
      + "  public void checkName(FacesContext c, UIComponent u, Object v) {}\n"
      + "  public void validateName(FacesContext c, UIComponent u, Object v) {}\n"
      + "}\n");
  }

  @Test
  public void backingBeanIsAuditedAgainstFacesConfig()
  {
    assertEquals(Arrays.asList(PREFIX + "actionMethodReturnsUnknownValue.unknownValueReturned@5"),
      project.audit(project.project, RuleTestProject.ruleSet(PREFIX + "actionMethodReturnsUnknownValue")));
  }

  @Test
  public void validationMethodNotNamedValidateIsReported()
  {
    assertEquals(Arrays.asList(PREFIX + "validationMethodNamingConvention.invalidName@7"),
      project.audit(project.project, RuleTestProject.ruleSet(PREFIX + "validationMethodNamingConvention")));
  }

  @Test
  public void eachTagHandlerIsCheckedOnItsOwn() throws Exception
  {
    project.write("src/javax/faces/webapp/UIComponentTagBase.java", "package javax.faces.webapp; public abstract class UIComponentTagBase {}");
    IFile tags = project.write("src/p/Tags.java",
        "package p;\n"
      + "class A extends javax.faces.webapp.UIComponentTagBase { private String a; public void release() { a = null; } }\n"
      + "class B extends javax.faces.webapp.UIComponentTagBase { private String b; }\n"
      + "class C extends javax.faces.webapp.UIComponentTagBase {\n"
      + "  private String c;\n"
      + "  static class D extends javax.faces.webapp.UIComponentTagBase { private String d; public void release() { d = null; } }\n"
      + "  public void release() {}\n"
      + "}\n");
    assertEquals(Arrays.asList(PREFIX + "tagHandlerFieldNotReleased.fieldNotReleased@5"),
      project.audit(tags, RuleTestProject.ruleSet(PREFIX + "tagHandlerFieldNotReleased")));
    assertEquals(Arrays.asList(PREFIX + "tagHandlerShouldImplementRelease.releaseNotImplemented@3"),
      project.audit(tags, RuleTestProject.ruleSet(PREFIX + "tagHandlerShouldImplementRelease")));
  }
}
