package com.lanrivia.assist.eclipse.ant.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The start (eclipse.sh, named by the system property eclipse.start) running a build file through the Ant runner:
 * Eclipse stops when the build ends and the start returns the build's status.
 */
public class StartTest
{
   @Test
   public void startReturnsTheStatusOfTheAntBuild() throws Exception
   {
      File dir = Files.createTempDirectory("start").toFile();
      File buildFile = new File(dir, "build.xml");
      Files.writeString(buildFile.toPath(), "<project default=\"main\"><target name=\"main\"><codepro.saveWorkSpace/>"
         + "<fail if=\"broken\" message=\"broken\"/></target></project>");
      assertEquals(0, start(dir, buildFile));
      assertNotEquals(0, start(dir, buildFile, "-Dbroken=true"));
   }

   private static int start(File dir, File buildFile, String... properties) throws Exception
   {
      ProcessBuilder builder = new ProcessBuilder(System.getProperty("eclipse.start"), "-data", new File(dir, "ws").getPath(),
         "-application", "org.eclipse.ant.core.antRunner", "-buildfile", buildFile.getPath());
      builder.command().addAll(Arrays.asList(properties));
      Process process = builder.inheritIO().start();
      assertTrue("the start returns", process.waitFor(5, TimeUnit.MINUTES));
      return process.exitValue();
   }
}
