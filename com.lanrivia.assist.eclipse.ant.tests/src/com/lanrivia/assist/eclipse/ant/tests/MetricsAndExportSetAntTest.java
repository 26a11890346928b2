/*
 * Runs Ant build files in-process through the Ant runner against a small Java project, which is
 * created once for the class with one source file and one text file and then fully built. One test
 * runs the metrics task and reads its XML report. The others build an export set from an operation
 * model as the wizard would, save it as a script and run it. The zip test also runs the zip task
 * directly on the same resources and compares the entry names of the two archives.
 */
package com.lanrivia.assist.eclipse.ant.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpType;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.ui.wizards.datatransfer.CPFileSystemOp;
import org.eclipse.ui.wizards.datatransfer.CPZipFileOp;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The metrics task, and an export set written by the export-set wizard's model, each run by the
 * Ant runner on a small workspace project.
 */
public class MetricsAndExportSetAntTest
{
   /**
    * Shared by every test and created by createProject before any of them; build files and outputs
    * go in its location.
    */
   private static IProject project;

   @BeforeClass
   public static void createProject() throws Exception
   {
      project = ResourcesPlugin.getWorkspace().getRoot().getProject("metricsp");
      // Removes a project left by an earlier run, with its content, so each run starts from the
      // same files.
      if (project.exists()) project.delete(true, true, null);
      project.create(null);
      project.open(null);
      IProjectDescription description = project.getDescription();
      // The Java nature, with the classpath set below, lets the full build compile src into bin.
      description.setNatureIds(new String[] { JavaCore.NATURE_ID });
      project.setDescription(description, null);
      IFolder src = project.getFolder("src");
      src.create(true, true, null);
      src.getFolder("p").create(true, true, null);
      JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
         JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
      // The single method f has one decision, so its cyclomatic complexity is 2, which is where
      // the 2.00 average checked by the metrics test comes from.
      write("src/p/One.java", "package p;\npublic class One {\n  int f(int a) {\n    if (a > 0) return 1;\n    return 2;\n  }\n}\n");
      write("src/p/notes.txt", "notes");
      project.build(IncrementalProjectBuilder.FULL_BUILD, null);
   }

   /**
    * Writes through the workspace API so the workspace knows the resource; an existing file has
    * its contents replaced instead of failing.
    */
   private static IFile write(String path, String text) throws Exception
   {
      IFile file = project.getFile(path);
      ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
      if (file.exists()) file.setContents(in, true, false, null);
      else file.create(in, true, null);
      return file;
   }

   private static void run(File buildFile) throws Exception
   {
      AntRunner runner = new AntRunner();
      runner.setBuildFileLocation(buildFile.getPath());
      runner.run();
   }

   /**
    * Saves an export set holding one operation of the given type on the model, as the definition panel adds it and
    * the wizard saves it, and runs the saved script.
    */
   private static void runExportSet(File setFile, String typeId, Object model) throws Exception
   {
      ExportSet exportSet = new ExportSet(setFile);
      ExportOpType type = null;
      // typeId must name a contributed type, or type stays null; if several types match, the last
      // one wins.
      for (ExportOpType each : ExportOpType.getTypes())
         if (each.getIdentifier().equals(typeId)) type = each;
      exportSet.getExportOperations();
      // The type's factory turns the model into the operation's node in this set, and the
      // operation is placed first.
      exportSet.addExportOperation(0, new ExportOp(type.getFactory().createNode(exportSet, model)));
      // The set is saved as an Ant script to the same file it was created with, and that file is
      // then run as the build file.
      exportSet.saveToFile(setFile);
      run(setFile);
   }

   /**
    * Entry names are sorted so that two archives compare equal whatever order their entries were
    * written in.
    */
   private static List<String> entries(File file) throws Exception
   {
      try (ZipFile zip = new ZipFile(file))
      {
         List<String> names = new ArrayList<String>();
         zip.stream().forEach(e -> names.add(e.getName()));
         Collections.sort(names);
         return names;
      }
   }

   @Test
   public void metricsTaskWritesAValue() throws Exception
   {
      // The build file sits at the project root, so Ant resolves the fileset dir and the result
      // file against the project directory, where the report is read back below.
      IFile build = write("metrics.xml", "<project default=\"main\"><target name=\"main\"><codepro.metrics resultFile=\"m.xml\" "
         + "resultFormat=\"com.lanrivia.assist.eclipse.metrics.xmlResultWriter\"><fileset dir=\"src\"/></codepro.metrics>"
         + "</target></project>");
      run(build.getLocation().toFile());

      String report = new String(Files.readAllBytes(new File(project.getLocation().toFile(), "m.xml").toPath()),
         StandardCharsets.UTF_8);
      // The whole report is the failure message, so a mismatch shows what was written.
      assertTrue(report, report.contains("<metric-result name=\"Average Cyclomatic Complexity\" value=\"2.00\""));
   }

   @Test
   public void exportSetFromTheWizardModelRunsToTheSameZipAsTheTask() throws Exception
   {
      File dir = project.getLocation().toFile();
      File setZip = new File(dir, "set.zip");
      File taskZip = new File(dir, "task.zip");
      IFile one = project.getFile("src/p/One.java");
      IFile notes = project.getFile("src/p/notes.txt");

      // As the zip page finishes and the definition panel adds the operation, then the wizard saves.
      runExportSet(new File(dir, "exportset.xml"), "codepro.exportToZipFile",
         new CPZipFileOp(null, new ArrayList<Object>(Arrays.asList(one, notes)), setZip.getPath()));

      File taskBuild = new File(dir, "zipTask.xml");
      // Gives the same two resources as the set's operation, as workspace full paths one per line,
      // so both routes export identical input.
      Files.write(taskBuild.toPath(), ("<project default=\"main\"><target name=\"main\"><codepro.exportToZipFile destinationFilename=\""
         + taskZip.getPath() + "\"><Resources>" + one.getFullPath() + "\n" + notes.getFullPath()
         + "</Resources></codepro.exportToZipFile></target></project>").getBytes(StandardCharsets.UTF_8));
      run(taskBuild);

      List<String> names = entries(setZip);
      // Stops two empty archives from passing the equality check.
      assertFalse(names.isEmpty());
      // Only entry names are compared, not their contents.
      assertEquals(entries(taskZip), names);
   }

   @Test
   public void exportSetWithAFileSystemOperationRuns() throws Exception
   {
      File dir = project.getLocation().toFile();
      File dest = new File(dir, "fsout");
      IFile one = project.getFile("src/p/One.java");

      // As the file system page finishes and the definition panel adds the operation.
      runExportSet(new File(dir, "fsexportset.xml"), "codepro.exportToFileSystem",
         new CPFileSystemOp(new ArrayList<Object>(Arrays.asList(one)), dest.getPath(), null));

      // The file system export writes the file under its workspace path, project name first,
      // inside the destination.
      assertTrue(new File(dest, "metricsp/src/p/One.java").exists());
   }
}
