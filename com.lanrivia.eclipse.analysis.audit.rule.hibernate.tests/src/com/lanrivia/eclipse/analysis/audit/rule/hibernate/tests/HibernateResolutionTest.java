/*
 * Writes a Hibernate config, a mapping and a final mapped class, then audits the class with the
 * final-class rule. It takes the single quick fix registered for the violation and applies it
 * through an editor that changes an in-memory copy of the file. The test compares that copy with
 * the expected source; the file itself is not checked.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The quick fix that the pack's plug-in registers for a violation applies the replacement the rule
 * set on it: a final mapped class loses its final modifier.
 */
public class HibernateResolutionTest
{
  private static final String VIOLATION = "com.lanrivia.assist.eclipse.hibernate.useOnlyNonFinalClasses.finalClass";

  @Test
  public void registeredResolutionRemovesTheFinalModifier() throws Exception
  {
    RuleTestProject project = new RuleTestProject("hibernateresolution");
    // The mapping resource is given as a path that begins with the project name.
    project.write("WEB-INF/hibernate.cfg.xml", "<hibernate-configuration><session-factory>"
      + "<mapping resource=\"hibernateresolution/src/p/Item.hbm.xml\"/></session-factory></hibernate-configuration>");
    project.write("src/p/Item.hbm.xml", "<hibernate-mapping><class name=\"p.Item\"><id name=\"id\"/></class></hibernate-mapping>");
    IFile file = project.write("src/p/Item.java", "package p;\npublic final class Item {\n  private long id;\n}\n");

    AuditViolation[] violations = project.violations(file,
      RuleTestProject.ruleSet("com.lanrivia.assist.eclipse.hibernate.useOnlyNonFinalClasses"));
    assertEquals(1, violations.length);
    AuditViolationResolution[] resolutions = violations[0].getResolutions();
    assertEquals(1, resolutions.length);
    // The fix id is the violation id followed by ".removeFinal".
    assertEquals(VIOLATION + ".removeFinal", resolutions[0].getIdentifier());

    StringBuilder text = new StringBuilder(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
    resolutions[0].resolve(violations[0], new TextualResourceEditor() {
      public boolean replaceText(int startIndex, int endIndex, String replacementText)
      {
        // Treats endIndex as inclusive, since StringBuilder.replace excludes its end. A range of
        // 18 to 23 would remove the six characters of "final " that follow "package p;\npublic ".
        text.replace(startIndex, endIndex + 1, replacementText);
        return true;
      }

      public void doneEditing()
      {
      }
    }, new NullProgressMonitor());
    assertEquals("package p;\npublic class Item {\n  private long id;\n}\n", text.toString());
  }
}
