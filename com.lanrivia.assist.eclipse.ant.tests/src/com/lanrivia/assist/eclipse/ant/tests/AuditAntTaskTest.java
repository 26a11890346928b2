/*
 * Runs the codepro.audit Ant task on project auditp and checks both its XML report and its
 * violation counts. Setup writes two sources that are meant to give one violation each. It then
 * registers a rule set named ant-test, next to the sets the audit manager already holds, with
 * those two rules enabled at different severities. Each test writes a one-target build file and
 * runs it in-process.
 */
package com.lanrivia.assist.eclipse.ant.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

/**
 * The audit task run by the Ant runner on a workspace project, with a workspace rule set in which
 * an unused variable is a high and a lower-case class name a medium violation.
 */
public class AuditAntTaskTest
{
   /**
    * Prefix shared by the rule IDs and the XML result writer's ID.
    */
   private static final String AUDIT = "com.lanrivia.assist.eclipse.audit.";

   private static IProject project;

   @BeforeClass
   public static void createProject() throws Exception
   {
      project = ResourcesPlugin.getWorkspace().getRoot().getProject("auditp");
      // A project left over from an earlier run is deleted, so setup starts from the same files.
      if (project.exists()) project.delete(true, true, null);
      project.create(null);
      project.open(null);
      IProjectDescription description = project.getDescription();
      description.setNatureIds(new String[] { JavaCore.NATURE_ID });
      project.setDescription(description, null);
      IFolder src = project.getFolder("src");
      src.create(true, true, null);
      src.getFolder("p").create(true, true, null);
      JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
         JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
      // The local variable named unused is the variable-usage violation, which is rated high
      // below.
      write("src/p/Sample.java", "package p;\npublic class Sample {\n  int compute() {\n    int unused = 1;\n    return 2;\n  }\n}\n");
      // The lower-case class name is the naming violation, which is rated medium below.
      write("src/p/lowerName.java", "package p;\nclass lowerName {\n}\n");

      AuditManager manager = AuditManager.getInstance();
      AnalysisItemSet set = manager.createEmptyAnalysisItemSet("ant-test");
      // The rules are looked up in the new set by their full IDs and changed in place.
      AuditRule unused = (AuditRule) set.getAnalysisItem(AUDIT + "variableUsage");
      unused.setEnabled(true);
      unused.setSeverity(AuditRule.HIGH_SEVERITY);
      AuditRule naming = (AuditRule) set.getAnalysisItem(AUDIT + "classNamingConvention");
      naming.setEnabled(true);
      naming.setSeverity(AuditRule.MEDIUM_SEVERITY);
      AnalysisItemSet[] sets = manager.getAnalysisItemSets();
      // The new set is appended to a copy of the existing sets, and the default and dynamic sets
      // are passed back unchanged, so the task can find the set by the name ant-test.
      AnalysisItemSet[] all = Arrays.copyOf(sets, sets.length + 1);
      all[sets.length] = set;
      manager.setAnalysisItemSets(all, manager.getDefaultAnalysisItemSet(), manager.getDynamicAnalysisItemSet());
   }

   private static IFile write(String path, String text) throws Exception
   {
      IFile file = project.getFile(path);
      ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
      if (file.exists()) file.setContents(in, true, false, null);
      else file.create(in, true, null);
      return file;
   }

   private static void run(String name, String audit) throws Exception
   {
      // The task XML passed in is wrapped in a target named main, which is the build file's
      // default.
      IFile buildFile = write(name, "<project default=\"main\"><target name=\"main\">" + audit + "</target></project>");
      AntRunner runner = new AntRunner();
      runner.setBuildFileLocation(buildFile.getLocation().toOSString());
      runner.run();
   }

   private static String read(String path) throws Exception
   {
      // Paths are relative to the project's folder on disk, and the bytes are read as UTF-8.
      return new String(Files.readAllBytes(new File(project.getLocation().toFile(), path).toPath()), StandardCharsets.UTF_8);
   }

   @Test
   public void auditWritesTheReportAndCountProperties() throws Exception
   {
      // The violationCountProperty count makes the task set count.high, count.medium and
      // count.low, which are echoed in that order.
      run("audit.xml", "<codepro.audit auditRuleSetName=\"ant-test\" resultFile=\"report.xml\" "
         + "resultFormat=\"" + AUDIT + "xmlResultWriter\" violationCountProperty=\"count\"><fileset dir=\"src\"/></codepro.audit>"
         + "<echo file=\"count.txt\" message=\"${count.high}/${count.medium}/${count.low}\"/>");

      String report = read("report.xml");
      assertTrue(report, report.contains("id=\"" + AUDIT + "variableUsage\""));
      assertTrue(report, report.contains("file=\"lowerName.java\""));
      // One unused variable (high), one lower-case class name (medium) and no low-severity
      // violation give 1/1/0.
      assertEquals("1/1/0", read("count.txt"));
   }

   @Test
   public void thresholdCountsEverySeverityNamed() throws Exception
   {
      try
      {
         // high+medium>1 adds the two counts: 1 + 1 = 2, which exceeds 1, so the build must fail.
         run("threshold.xml", "<codepro.audit auditRuleSetName=\"ant-test\" violationCountThreshold=\"high+medium>1\">"
            + "<fileset dir=\"src\"/></codepro.audit>");
         // fail throws an AssertionError, which the catch below does not take, so a build that
         // passes fails the test.
         fail("the build passed with two high and medium violations over a threshold of 1");
      }
      catch (CoreException e)
      {
         // The message must carry both the summed count and the threshold.
         assertTrue(e.getMessage(), e.getMessage().contains("Violation count 2 exceeded threshold of 1"));
      }
   }
}
