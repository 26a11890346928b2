/*
 * Audits a mapping file of a shared workspace project with one Hibernate rule at a time. Results
 * are compared as "rule.violation@line" ids. One test builds its own project because it needs a
 * hibernate.cfg.xml, and the last test adds files to the shared project that stay there for any
 * test run after it.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Hibernate rules as Eclipse joins them: registered by the pack's plug-in, they audit a
 * mapping file of a workspace project.
 */
public class HibernateRulesTest
{
  private static final String PREFIX = "com.lanrivia.assist.eclipse.hibernate.";

  private static RuleTestProject project;
  private static IFile mapping;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new RuleTestProject("hibernaterules");
    project.write("src/p/Order.java", "package p; public class Order {}");
    mapping = project.write("src/p/Order.hbm.xml",
        "<hibernate-mapping package=\"p\">\n"
      + "  <class name=\"Order\" proxy=\"Other\"/>\n"
      + "  <class name=\"p.Order\" proxy=\"p.Order\"/>\n"
      + "  <class name=\"Gone\"/>\n"
      + "</hibernate-mapping>\n");
  }

  @Test
  public void mappingFileIsAudited()
  {
    assertEquals(Arrays.asList(PREFIX + "classesShouldBeTheirOwnProxy.differentProxy@2"),
      project.audit(mapping, RuleTestProject.ruleSet(PREFIX + "classesShouldBeTheirOwnProxy")));
  }

  @Test
  public void classNamesResolveAgainstTheMappingPackage()
  {
    assertEquals(Arrays.asList(PREFIX + "referencedClassNotDefined.missing@2", PREFIX + "referencedClassNotDefined.missing@4"),
      project.audit(mapping, RuleTestProject.ruleSet(PREFIX + "referencedClassNotDefined")));
  }

  @Test
  public void everyClassOfAMappingFileIsMapped() throws Exception
  {
    // A separate project keeps this config from applying to the shared mapping.
    RuleTestProject two = new RuleTestProject("hibernatetwo");
    two.write("WEB-INF/hibernate.cfg.xml", "<hibernate-configuration><session-factory>"
      + "<mapping resource=\"hibernatetwo/src/p/Two.hbm.xml\"/></session-factory></hibernate-configuration>");
    // C is the third class, after one with a composite id. A final C shows that the rule reads
    // every class of the mapping, not just the first.
    two.write("src/p/Two.hbm.xml", "<hibernate-mapping><class name=\"p.A\"><id name=\"id\"/></class>"
      + "<class name=\"p.B\"><composite-id/></class><class name=\"p.C\"><id name=\"id\"/></class></hibernate-mapping>");
    IFile c = two.write("src/p/C.java", "package p;\npublic final class C {\n  private long id;\n}\n");
    assertEquals(Arrays.asList(PREFIX + "useOnlyNonFinalClasses.finalClass@2"),
      two.audit(c, RuleTestProject.ruleSet(PREFIX + "useOnlyNonFinalClasses")));
  }

  @Test
  public void qualifiedClassNamesAreNotResolvedAgainstTheMappingPackage() throws Exception
  {
    project.write("src/q/Item.java", "package q; public class Item {}");
    // q.Item is already qualified, so it is not read as p.q.Item, and the class written just
    // before it exists.
    IFile other = project.write("src/p/Item.hbm.xml", "<hibernate-mapping package=\"p\">\n  <class name=\"q.Item\"/>\n</hibernate-mapping>\n");
    assertEquals(Collections.emptyList(),
      project.audit(other, RuleTestProject.ruleSet(PREFIX + "referencedClassNotDefined")));
  }
}
