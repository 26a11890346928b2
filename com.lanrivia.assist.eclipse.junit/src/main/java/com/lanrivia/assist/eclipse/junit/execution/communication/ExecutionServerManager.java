/*
 * Keeps one shared record of a separate Java process that runs ExecutionServer, and of the port
 * number it reports. ensureServerIsRunning starts the process on a background thread with the
 * default JRE and a classpath built from three bundle locations. It then blocks reading the
 * process's first output line and parses it as the port. serverIsRunning only checks whether a
 * monitor is held, so a non-numeric port line can leave the server counted as running with port
 * -1. Failures reset both fields through ensureServerIsNotRunning.
 */
package com.lanrivia.assist.eclipse.junit.execution.communication;

import com.lanrivia.assist.eclipse.junit.execution.process.ProcessMonitor;
import com.lanrivia.assist.eclipse.junit.execution.process.ProcessReader;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;

public class ExecutionServerManager
{
   /**
    * Non-null while the manager counts the server as started. It is cleared by
    * ensureServerIsNotRunning, or by the server thread when execute throws.
    */
   private ProcessMonitor monitor;
   /**
    * -1 means no usable port is known.
    */
   private int portNumber = -1;
   
   /**
    * Created eagerly; getInstance hands out this single object to every caller.
    */
   private static final ExecutionServerManager UniqueInstance = new ExecutionServerManager();
   
   private ExecutionServerManager()
   {
       // Intentionally empty
   }
   
   public static ExecutionServerManager getInstance()
   {
      return UniqueInstance;
   }
   
   public boolean serverIsRunning()
   {
      if (monitor != null)
      {
         return true;
      }
      
      return false;
   }
   
   public int getPortNumber()
   {
      return portNumber;
   }
   
   /**
    * Returns at once when a monitor is already held, even if the port is -1.
    */
   public void ensureServerIsRunning()
   {
      if (serverIsRunning())
      {
         return;
      }
      
      try
      {
         // Get the default installed JRE
         final IVMInstall vm = JavaRuntime.getDefaultVMInstall();
         
         final ProcessReader portReader = new ProcessReader();

         // Assigned before the thread starts, so serverIsRunning already reports true while the
         // port is still being read.
         monitor = new ProcessMonitor();
         // The reader is attached before execute runs, so the first output line reaches readLine
         // below.
         monitor.captureOutput(portReader, null);
         
         // execute runs on its own thread so this thread can go on to read the port while the
         // process runs.
         Thread serverThread = new Thread(new Runnable()
            {
               public void run()
               {
                  try
                  {
                     // Each classpath entry comes from getClasspathEntry and may be "" when its
                     // bundle file cannot be found.
                     monitor.execute(new String[] {
                                                     vm.getInstallLocation() + "/bin/java.exe",
                                                     "-cp",
                                                     getJUnitClasspathEntry() + ";" + getCodeProCoreClasspathEntry() + ";" + getExpressionClasspathEntry(),
                                                     ExecutionServer.class.getName()
                     });
                  }
                  catch (Exception e)
                  {
                     Logger.log("Could not run the Execution Server", e);
                     // A failed execute leaves no process to terminate. Closing the port
                     // reader ends the wait for the port line.
                     portNumber = -1;
                     monitor = null;
                     portReader.close();
                  }
               }
            }, "Execution Server");
         serverThread.start();
         
         // The server reports its port number as its first line of output
         String portString = portReader.readLine();
         try
         {
            // For example, a first line of "51234" gives port 51234.
            portNumber = Integer.parseInt(portString);
         }
         catch (NumberFormatException e)
         {
            // A null line (reader closed) or non-numeric text ends here with -1.
            portNumber = -1;
         }
      }
      catch (Exception e)
      {
         Logger.log("Could not start execution server.", e);
         // Terminates any process that was started and clears both fields.
         ensureServerIsNotRunning();
      }
   }
   
   /**
    * With no monitor held, this only resets the fields, so repeated calls are harmless.
    */
   public void ensureServerIsNotRunning()
   {
      if (monitor != null)
      {
         monitor.terminate();
      }

      portNumber = -1;
      monitor = null;
   }
   
   private String getJUnitClasspathEntry()
   {
      return getClasspathEntry("com.lanrivia.assist.eclipse.junit", "CodeProJUnit.jar");
   }
   
   private String getCodeProCoreClasspathEntry()
   {
      return getClasspathEntry("com.lanrivia.assist.eclipse.core", "CodeProCore.jar");
   }
   
   private String getExpressionClasspathEntry()
   {
      return getClasspathEntry("com.lanrivia.eclipse.analysis.expression", "expression.jar");
   }

   /**
    * Tries the named jar inside the bundle first, then the bundle's bin folder, and returns the
    * first one that exists on disk as an absolute path. It returns "" when neither exists, and
    * also, after logging, when resolution throws.
    */
   private String getClasspathEntry(final String bundleID, final String jarFilename)
   {
      try
      {
	      URL url = PluginUtilities.getUrl(bundleID, jarFilename);
	      if (url != null)
	      {
		      try
		      {
		         url = URLUtilities.toFileURL(url);
		         File file = new Path(url.getFile()).toFile();
		         if (file.exists())
		         {
		            return file.getAbsolutePath();
		         }
		      }
		      catch (FileNotFoundException e)
		      {
		         // Try options below
		      }
	      }

	      // Fallback for a bundle laid out as a folder, with its classes under bin.
	      url = PluginUtilities.getUrl(bundleID, "bin");
	      if (url != null)
	      {
		      url = URLUtilities.toFileURL(url);
		      File file = new Path(url.getFile()).toFile();
		      if (file.exists())
		      {
		         return file.getAbsolutePath();
		      }
	      }
      
	      return "";
      }
      catch (Exception e)
      {
         Logger.log("Unable to compute classpath entry for " + bundleID, e);
      }
      
      return "";
   }
   
}
