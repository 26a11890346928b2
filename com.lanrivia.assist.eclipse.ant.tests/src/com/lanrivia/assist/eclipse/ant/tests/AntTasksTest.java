/*
 * Runs the export, XML and preprocessor Ant tasks against one Java project, antp, which is created
 * once for the whole class. Each test writes a build file into the project with a single target
 * named main and runs it with the given user properties. It then checks what the task left on
 * disk: the entry names of a jar or zip, an echoed property, or preprocessed source. The write
 * helper overwrites existing files, so a build file or source can be written again under the same
 * path.
 */
package com.lanrivia.assist.eclipse.ant.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Ant tasks as Eclipse runs them: build files in a workspace project, run in-process through
 * the Ant runner, which finds the tasks through the plug-in's antTasks registrations.
 */
public class AntTasksTest
{
   /**
    * Shared by all tests; the class setup fills it before any test runs.
    */
   private static IProject project;

   @BeforeClass
   public static void createProject() throws Exception
   {
      project = ResourcesPlugin.getWorkspace().getRoot().getProject("antp");
      // A project left over from an earlier run is deleted together with its contents, so each run
      // starts from the same files.
      if (project.exists()) project.delete(true, true, null);
      project.create(null);
      project.open(null);
      IProjectDescription description = project.getDescription();
      // The Java nature makes this a Java project, so the classpath set below applies to it and
      // the build compiles src.
      description.setNatureIds(new String[] { JavaCore.NATURE_ID });
      project.setDescription(description, null);
      IJavaProject javaProject = JavaCore.create(project);
      IFolder src = project.getFolder("src");
      src.create(true, true, null);
      src.getFolder("p").create(true, true, null);
      javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
         JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
      // Keep and Drop let the export tests check that excludes remove one class and keep the
      // other; notes.txt checks non-Java files.
      write("src/p/Keep.java", "package p; public class Keep {}");
      write("src/p/Drop.java", "package p; public class Drop {}");
      write("src/p/notes.txt", "notes");
      // The full build produces Keep.class and Drop.class in bin, and the jar test needs these for
      // its class-file entries.
      project.build(IncrementalProjectBuilder.FULL_BUILD, null);
   }

   private static IFile write(String path, String text) throws Exception
   {
      IFile file = project.getFile(path);
      ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
      // An existing file has its contents replaced, with force on and no local history kept; a
      // missing file is created.
      if (file.exists()) file.setContents(in, true, false, null);
      else file.create(in, true, null);
      return file;
   }

   /** Runs the target of a build file written into the project, with the given properties. */
   private static void run(String name, String targets, Map<String, String> properties) throws Exception
   {
      // The build file's default target is main, so every target string passed in must define a
      // target with that name.
      IFile buildFile = write(name, "<project default=\"main\">" + targets + "</project>");
      AntRunner runner = new AntRunner();
      // Ant reads the build file from disk, so it is given the file's file-system location rather
      // than its workspace path.
      runner.setBuildFileLocation(buildFile.getLocation().toOSString());
      runner.addUserProperties(properties);
      // A failing build surfaces here as a thrown CoreException, which is what
      // setXmlAddRefusesAnExistingName expects.
      runner.run();
   }

   private static List<String> entries(File file) throws Exception
   {
      // try-with-resources closes the archive even when reading fails.
      try (ZipFile zip = new ZipFile(file))
      {
         List<String> names = new ArrayList<String>();
         // Directory entries are listed too; the assertions only look for file names.
         zip.stream().forEach(e -> names.add(e.getName()));
         return names;
      }
   }

   @Test
   public void jarExportHonoursExcludes() throws Exception
   {
      // The jar path is passed as the user property jar and reaches the task through ${jar}.
      File jar = new File(project.getLocation().toFile(), "out.jar");
      Map<String, String> props = new HashMap<String, String>();
      props.put("jar", jar.getPath());
      // The pattern Drop* names no folder, yet both Drop.class and Drop.java in p are expected to
      // be left out, while Keep's class and source stay.
      run("jar.xml", "<target name=\"main\"><codepro.exportToJarFile jarLocation=\"${jar}\" "
         + "exportClassFiles=\"true\" exportJavaFiles=\"true\" excludes=\"Drop*\" overwrite=\"true\">"
         + "<Resources>/antp/src</Resources></codepro.exportToJarFile></target>", props);

      List<String> names = entries(jar);
      assertTrue(names.toString(), names.contains("p/Keep.class"));
      assertTrue(names.toString(), names.contains("p/Keep.java"));
      assertFalse(names.toString(), names.contains("p/Drop.class"));
      assertFalse(names.toString(), names.contains("p/Drop.java"));
   }
   @Test
   public void zipExportHoldsTheChosenFiles() throws Exception
   {
      File zip = new File(project.getLocation().toFile(), "out.zip");
      // With createLeadupStructure off, exporting /antp/src/p is expected to give entries under
      // p/, without the project or src folders.
      run("zip.xml", "<target name=\"main\"><codepro.exportToZipFile destinationFilename=\"" + zip.getPath()
         + "\" createLeadupStructure=\"false\" excludes=\"**/Drop*\"><Resources>/antp/src/p</Resources>"
         + "</codepro.exportToZipFile></target>", Collections.<String, String>emptyMap());

      List<String> names = entries(zip);
      assertTrue(names.toString(), names.contains("p/Keep.java"));
      // notes.txt checks that non-Java files are exported too.
      assertTrue(names.toString(), names.contains("p/notes.txt"));
      assertFalse(names.toString(), names.contains("p/Drop.java"));
   }

   @Test
   public void zipExportWithLeadupHoldsTheFilesOfAProjectOutsideTheWorkspace() throws Exception
   {
      // A temporary directory gives the project a location outside the workspace.
      File location = new File(Files.createTempDirectory("outside").toFile(), "antext");
      IProject outside = ResourcesPlugin.getWorkspace().getRoot().getProject("antext");
      IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("antext");
      description.setLocation(Path.fromOSString(location.getPath()));
      outside.create(description, null);
      outside.open(null);
      outside.getFile("a.txt").create(new ByteArrayInputStream("a".getBytes(StandardCharsets.UTF_8)), true, null);
      File zip = new File(project.getLocation().toFile(), "outside.zip");
      // createLeadupStructure is left unset here, and the expected entry antext/a.txt starts with
      // the project name.
      run("zipoutside.xml", "<target name=\"main\"><codepro.exportToZipFile destinationFilename=\"" + zip.getPath()
         + "\"><Resources>/antext</Resources></codepro.exportToZipFile></target>", Collections.<String, String>emptyMap());

      assertTrue(entries(zip).toString(), entries(zip).contains("antext/a.txt"));
   }

   @Test
   public void setAndGetXmlRoundTripAValue() throws Exception
   {
      // The file starts at version 1, so reading back 2 shows that the set ran before the get.
      IFile xml = write("values.xml", "<settings version=\"1\"/>");
      Map<String, String> props = new HashMap<String, String>();
      props.put("xml", xml.getLocation().toString());
      // getXML stores the value in the property read, and echo writes that property to
      // values.xml.out so the test can read it from disk.
      run("xml.xml", "<target name=\"main\"><codepro.setXML file=\"${xml}\" name=\"version\" value=\"2\" operation=\"modify\"/>"
         + "<codepro.getXML file=\"${xml}\" name=\"version\" property=\"read\"/>"
         + "<echo file=\"${xml}.out\" message=\"${read}\"/></target>", props);

      assertEquals("2", new String(Files.readAllBytes(new File(xml.getLocation() + ".out").toPath())));
      // The XML file itself must also hold the new value.
      assertTrue(new String(Files.readAllBytes(xml.getLocation().toFile().toPath())).contains("version=\"2\""));
   }

   /**
    * The test passes only if run throws CoreException, that is, only if the build fails.
    */
   @Test(expected = org.eclipse.core.runtime.CoreException.class)
   public void setXmlAddRefusesAnExistingName() throws Exception
   {
      IFile xml = write("add.xml", "<settings version=\"1\"/>");
      // Operation add on a name the file already has must fail the build, whereas operation modify
      // succeeds on the same starting content.
      run("xmladd.xml", "<target name=\"main\"><codepro.setXML file=\"" + xml.getLocation()
         + "\" name=\"version\" value=\"2\" operation=\"add\"/></target>", Collections.<String, String>emptyMap());
   }

   @Test
   public void preprocessorKeepsOnlyTheTargetVersionBranch() throws Exception
   {
      // The if branch sits inside a comment and the elseif code is active; with target 2.0 the
      // condition version >= 2.0 holds, so the output must have v = 2 active and v = 1 commented
      // out.
      String code = preprocess("pre", "A", "class A {\n"
         + "/* $codepro.preprocessor.if version >= 2.0 $\n  int v = 2;\n"
         + "   $codepro.preprocessor.elseif version < 2.0 $ */\n  int v = 1;\n"
         + "/* $codepro.preprocessor.endif $ */\n}\n", "1.0,2.0", "2.0");
      assertTrue(code, code.contains("int v = 2;"));
      assertFalse(code, code.contains("int v = 1;"));
   }

   @Test
   public void preprocessorSwitchesOnDev() throws Exception
   {
      // The dev branch is active in the source; target 1.0 makes version != dev true, so v = 1
      // must become active and v = 3 must be commented out.
      String code = preprocess("predev", "B", "class B {\n"
         + "/* $codepro.preprocessor.if version == dev $ */\n  int v = 3;\n"
         + "/* $codepro.preprocessor.elseif version != dev $\n  int v = 1;\n"
         + "   $codepro.preprocessor.endif $ */\n}\n", "1.0", "1.0");
      assertTrue(code, code.contains("int v = 1;"));
      assertFalse(code, code.contains("int v = 3;"));
   }

   @Test
   public void preprocessorCopiesOtherFilesByteForByte() throws Exception
   {
      // The bytes are compared exactly after the run, so any text conversion of this non-Java file
      // would fail the assertion.
      byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, (byte) 0xc3, 0x28 };
      project.getFolder("prebin").create(true, true, null);
      project.getFile("prebin/logo.png").create(new ByteArrayInputStream(bytes), true, null);
      File out = new File(project.getLocation().toFile(), "prebinout");
      Map<String, String> props = new HashMap<String, String>();
      // All three version properties are passed even though no Java file is processed here.
      props.put("codepro.preprocessor.version.valid", "1.0");
      props.put("codepro.preprocessor.version.source", "1.0");
      props.put("codepro.preprocessor.version.target", "1.0");
      run("prebin.xml", "<target name=\"main\"><codepro.preProcessor todir=\"" + out.getPath() + "\">"
         + "<fileset dir=\"prebin\"/></codepro.preProcessor></target>", props);

      assertArrayEquals(bytes, Files.readAllBytes(new File(out, "logo.png").toPath()));
   }

   /** Runs codepro.preProcessor from version 1.0 to the target on one class; answers its output without comments. */
   private String preprocess(String folder, String className, String source, String valid, String target)
      throws Exception
   {
      // The folder is created only when it is absent, so the helper can run again on an existing
      // folder.
      if (!project.getFolder(folder).exists()) project.getFolder(folder).create(true, true, null);
      write(folder + "/" + className + ".java", source);
      // Output goes to a sibling folder named after the input, so pre becomes preout.
      File out = new File(project.getLocation().toFile(), folder + "out");
      Map<String, String> props = new HashMap<String, String>();
      props.put("codepro.preprocessor.version.valid", valid);
      // The source version is fixed at 1.0; only the valid versions and the target vary from test
      // to test.
      props.put("codepro.preprocessor.version.source", "1.0");
      props.put("codepro.preprocessor.version.target", target);
      run(folder + ".xml", "<target name=\"main\"><codepro.preProcessor todir=\"" + out.getPath() + "\">"
         + "<fileset dir=\"" + folder + "\"/></codepro.preProcessor></target>", props);
      // The regex removes every block comment, non-greedily and across lines, so the assertions
      // see only the code the preprocessor left active.
      return new String(Files.readAllBytes(new File(out, className + ".java").toPath())).replaceAll("(?s)/\\*.*?\\*/", "");
   }
}
