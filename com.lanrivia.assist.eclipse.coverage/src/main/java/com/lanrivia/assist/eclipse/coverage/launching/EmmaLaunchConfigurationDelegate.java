package com.lanrivia.assist.eclipse.coverage.launching;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.util.ProjectUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

/**
 * Delegate which launches Java applications using emma.
 */
public class EmmaLaunchConfigurationDelegate extends AbstractJavaLaunchConfigurationDelegate
  implements EmmaLaunchConfigurationConstants, IJavaLaunchConfigurationConstants, IDebugEventSetListener
{

  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
    throws CoreException
  {
    // Check to make sure we have a configuration.
    if (configuration == null)
    {
      // abort throws a CoreException, so the configuration is never null past this point.
      abort("No launch configuration specified.", null, 122);
    }

    // Check to make sure we have a progress monitor.
    if (monitor == null)
    {
      monitor = new NullProgressMonitor();
    }

    try
    {
      monitor.beginTask(MessageFormat.format("Launching {0}", new String[] { configuration.getName() }), 3); //$NON-NLS-1$

      // An early return still reaches the finally block, so monitor.done() always runs.
      if (monitor.isCanceled())
      {
        return;
      }

      // Verify the launch configuration attributes.
      monitor.subTask("Verifying launch attributes..."); //$NON-NLS-1$
      checkForInstrumentedProjects(configuration);
      String mainTypeName = verifyMainTypeName(configuration);
      IVMInstall vm = verifyVMInstall(configuration);

      IVMRunner runner = vm.getVMRunner(mode);
      if (runner == null)
      {
        // abort throws, so a null runner is never used past this block.
        if ("debug".equals(mode))
        {
          abort(MessageFormat.format("JRE {0} does not support debug mode.", new String[] { vm.getName() }), null, 106); //$NON-NLS-1$
        }
        else
        {
          abort(MessageFormat.format("JRE {0} does not support run mode.", new String[] { vm.getName() }), null, 106); //$NON-NLS-1$
        }
      }

      File workingDir = verifyWorkingDirectory(configuration);
      // A null working directory is passed on as null, and the VM runner then chooses the
      // directory.
      String workingDirName = null;
      if (workingDir != null)
      {
        workingDirName = workingDir.getAbsolutePath();
      }

      // Program & VM arguments
      String pgmArgs = getProgramArguments(configuration);
      String vmArgs = getVMArguments(configuration);
      Map vmAttributesMap = getVMSpecificAttributesMap(configuration);

      // Classpath
      String[] classpath = getClasspath(configuration);
      String[] sourcePath = getSourcePath(configuration);

      // Create data file.
      long timeStamp = System.currentTimeMillis();
      // The name is the main type plus the launch time in milliseconds. For example, "a.Main"
      // launched at 1000 gives "a.Main-1000.es", so successive launches get separate data files.
      String dataFileName = mainTypeName + '-' + timeStamp + ".es"; //$NON-NLS-1$ //$NON-NLS-2$
      // The report directory may not exist yet, and emma writes the -out file into it.
      CodeCoverageReportManager.REPORT_DIRECTORY_PATH.toFile().mkdirs();
      String sessionDataFile = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(dataFileName).toOSString();

      // Generate coverage report.
      StringBuffer buffer = new StringBuffer();
      // -cp carries the user classpath for emmarun to instrument and run, since the VM classpath
      // is replaced below.
      appendArgument(buffer, "-cp", classpath); //$NON-NLS-1$
      appendArgument(buffer, "-sp", sourcePath); //$NON-NLS-1$

      // With no filter attribute set, the default exclusion list is used.
      appendArgument(buffer, "-ix", getFilterArgument(configuration)); //$NON-NLS-1$
      appendArgument(buffer, "-r", getReportTypes(configuration)); //$NON-NLS-1$
      appendProperty(buffer, "report.html.out.file", getHTMLReportFile(configuration)); //$NON-NLS-1$
      appendProperty(buffer, "report.txt.out.file", getTextReportFile(configuration)); //$NON-NLS-1$
      // Stock EMMA writes a txt report when no type is given and has no default encoding for it.
      appendProperty(buffer, "report.txt.out.encoding", getLaunchManager().getEncoding(configuration)); //$NON-NLS-1$
      appendProperty(buffer, "report.xml.out.file", getXMLReportFile(configuration)); //$NON-NLS-1$

      appendArgument(buffer, "-raw"); //$NON-NLS-1$
      appendArgument(buffer, "-out", sessionDataFile); //$NON-NLS-1$
      appendArgument(buffer, "-merge", "no"); //$NON-NLS-1$ //$NON-NLS-2$

      // The main type must follow all emma options, and the program arguments must follow the main
      // type, so that they reach the user's program.
      appendArgument(buffer, mainTypeName);
      appendArgument(buffer, pgmArgs);

      // The user's main type has already been passed to emmarun as an argument, so the VM now
      // starts emmarun instead and the real main class runs under it.
      mainTypeName = "emmarun"; //$NON-NLS-1$

      URL emmaJarUrl;
      try
      {
        emmaJarUrl = CodeProCoveragePlugin.getEmmaRuntimeURL();
        IPath localPath = new Path(URLUtilities.toFileURL(emmaJarUrl).getPath());
        // The VM classpath is cut down to the emma runtime JAR alone. The user classpath still
        // reaches the program through the -cp argument built above.
        classpath = new String[] { localPath.toFile().getAbsolutePath() };
      }
      catch (IOException exception)
      {
        // A missing emma runtime JAR stops the launch with status code 1.
        throw new CoreException(new Status(IStatus.ERROR, CodeProCoveragePlugin.getUniqueIdentifier(), 1,
            "Could not find required run-time support JAR", exception)); //$NON-NLS-1$
      }

      // ExecutionArguments splits the program string on spaces but keeps double-quoted values
      // whole, so quoted paths that contain spaces stay one argument.
      ExecutionArguments execArgs = new ExecutionArguments(vmArgs, buffer.toString());

      // Create VM configuration
      VMRunnerConfiguration runConfig = new VMRunnerConfiguration(mainTypeName, classpath);
      runConfig.setProgramArguments(execArgs.getProgramArgumentsArray());
      runConfig.setVMArguments(execArgs.getVMArgumentsArray());
      runConfig.setWorkingDirectory(workingDirName);
      runConfig.setVMSpecificAttributesMap(vmAttributesMap);

      // Bootpath
      String[] bootpath = getBootpath(configuration);
      runConfig.setBootClassPath(bootpath);

      // check for cancellation
      if (monitor.isCanceled())
      {
        return;
      }

      // stop in main
      prepareStopInMain(configuration);
      monitor.worked(1);

      monitor.subTask("Creating source locator..."); //$NON-NLS-1$
      // set the default source locator if required
      setDefaultSourceLocator(launch, configuration);
      monitor.worked(1);

      // Launch the configuration
      runner.run(runConfig, launch, monitor);

      // Add listener (after launch).
      CodeCoverageCompleteListener listener = new CodeCoverageCompleteListener(launch, sessionDataFile);
      DebugPlugin.getDefault().addDebugEventListener(listener);
      // A process may have ended before the listener was added.
      IProcess[] launchedProcesses = launch.getProcesses();
      for (int i = 0; i < launchedProcesses.length; i++)
      {
        if (launchedProcesses[i].isTerminated())
        {
          listener.processTerminated(launchedProcesses[i]);
        }
      }

      // Check for cancellation.
      if (monitor.isCanceled())
      {
        return;
      }

    }
    finally
    {
      monitor.done();
    }
  }

  public String getFilterArgument(ILaunchConfiguration configuration) throws CoreException
  {
    return configuration.getAttribute(ATTR_EMMA_FILTER, DEFAULT_FILTERS);
  }

  /**
   * The order is always html, txt, xml. For example, HTML and XML selected gives "html,xml". Null
   * means no report type is selected, and the -r argument is then left out.
   */
  public String getReportTypes(ILaunchConfiguration configuration) throws CoreException
  {
    StringBuffer buffer = new StringBuffer();
    if (configuration.getAttribute(ATTR_EMMA_GENERATE_HTML_REPORT, false))
    {
      buffer.append("html"); //$NON-NLS-1$
    }
    if (configuration.getAttribute(ATTR_EMMA_GENERATE_TEXT_REPORT, false))
    {
      if (buffer.length() > 0)
      {
        buffer.append(',');
      }
      buffer.append("txt"); //$NON-NLS-1$
    }
    if (configuration.getAttribute(ATTR_EMMA_GENERATE_XML_REPORT, false))
    {
      if (buffer.length() > 0)
      {
        buffer.append(',');
      }
      buffer.append("xml"); //$NON-NLS-1$
    }
    if (buffer.length() == 0)
    {
      return null;
    }
    return buffer.toString();
  }

  public String getHTMLReportFile(ILaunchConfiguration configuration) throws CoreException
  {
    String fileName;
    if (configuration.getAttribute(ATTR_EMMA_GENERATE_HTML_REPORT, false))
    {
      fileName = getReportFile(configuration, ATTR_EMMA_HTML_REPORT_FILE, DEFAULT_HTML_REPORT_FILE);
    }
    else
    {
      fileName = null;
    }
    // When the report is to be opened, the resolved absolute path is saved into the stored launch
    // configuration, not just the working copy.
    if ((fileName != null) && (configuration.getAttribute(ATTR_EMMA_OPEN_HTML_REPORT, false) == true))
    {
      ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
      workingCopy.setAttribute(ATTR_EMMA_FULL_HTML_REPORT_FILE, fileName);
      workingCopy.doSave();
    }
    return fileName;
  }

  public String getTextReportFile(ILaunchConfiguration configuration) throws CoreException
  {
    String fileName;
    if (configuration.getAttribute(ATTR_EMMA_GENERATE_TEXT_REPORT, false))
    {
      fileName = getReportFile(configuration, ATTR_EMMA_TEXT_REPORT_FILE, DEFAULT_TEXT_REPORT_FILE);
    }
    else
    {
      fileName = null;
    }
    if (fileName != null
        && (configuration.getAttribute(ATTR_EMMA_OPEN_TEXT_REPORT, false) == true))
    {
      ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
      workingCopy.setAttribute(ATTR_EMMA_FULL_TEXT_REPORT_FILE, fileName);
      workingCopy.doSave();
    }
    return fileName;
  }

  public String getXMLReportFile(ILaunchConfiguration configuration) throws CoreException
  {
    String fileName;
    if (configuration.getAttribute(ATTR_EMMA_GENERATE_XML_REPORT, false))
    {
      fileName = getReportFile(configuration, ATTR_EMMA_XML_REPORT_FILE, DEFAULT_XML_REPORT_FILE);
    }
    else
    {
      fileName = null;
    }
    if (fileName != null
        && (configuration.getAttribute(ATTR_EMMA_OPEN_XML_REPORT, false) == true))
    {
      ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
      workingCopy.setAttribute(ATTR_EMMA_FULL_XML_REPORT_FILE, fileName);
      workingCopy.doSave();
    }
    return fileName;
  }

  /**
   * Only user-class entries are used. An entry's source attachment is used if it has one. A
   * project entry without an attachment contributes every source folder on its resolved classpath,
   * turned into file-system paths.
   */
  public static String[] getSourcePath(ILaunchConfiguration configuration) throws CoreException
  {
    IRuntimeClasspathEntry[] entries = JavaRuntime.computeUnresolvedSourceLookupPath(configuration);
    entries = JavaRuntime.resolveSourceLookupPath(entries, configuration);
    List userEntries = new ArrayList(entries.length);
    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i].getClasspathProperty() == IRuntimeClasspathEntry.USER_CLASSES)
      {
        String location = entries[i].getSourceAttachmentLocation();
        if (location != null)
        {
          userEntries.add(location);
        }
        else if (entries[i].getType() == IRuntimeClasspathEntry.PROJECT)
        {
          IProject project = (IProject) entries[i].getResource();
          IJavaProject javaProject = JavaCore.create(project);
          if (javaProject != null)
          {
            IClasspathEntry[] classpath = javaProject.getResolvedClasspath(true);
            for (int j = 0; j < classpath.length; j++)
            {
              if (classpath[j].getEntryKind() == IClasspathEntry.CPE_SOURCE)
              {
                IPath sourcePathEntry =
                    createProjectPath(project, classpath[j].getPath());
                userEntries.add(sourcePathEntry.toString());
              }
            }
          }
        }
      }
    }
    return (String[]) userEntries.toArray(new String[userEntries.size()]);
  }

  /**
   * A workspace path such as "/P/src" in project P located at /ws/P becomes "/ws/P/src". A path
   * that is just "/P" maps to the project location itself. Paths with a device, or whose first
   * segment is not this project's name, are returned unchanged.
   */
  private static IPath createProjectPath(IProject project, IPath path)
  {
    IPath path2;
    IPath projectLocation = project.getLocation();
    path2 = path;
    if (path2.getDevice() == null && path2.segmentCount() >= 1
        && path2.segment(0).equals(project.getName()))
    {
      // The path has not been converted to a file system path.
      // Change it.
      path2 = path2.removeFirstSegments(1);
      if (path2.segmentCount() == 0)
      {
        path2 = new Path(".");
      }
      path2 = projectLocation.append(path2);
    }
    return path2;
  }

  /**
   * Only the projects returned as referenced by the launch project are examined, and only those
   * with the code coverage nature are kept.
   */
  public static IJavaProject[] getInstrumentedProjects(ILaunchConfiguration configuration) throws CoreException
  {
    ArrayList instrumentedProjects = new ArrayList();
    // Get the project entry.
    IJavaProject project = JavaRuntime.getJavaProject(configuration);
    IJavaProject[] referencedProjects = ProjectUtilities.getReferencedProjects(project);
    for (int i = 0; i < referencedProjects.length; i++)
    {
      project = referencedProjects[i];
      if (ProjectUtilities.getHasCodeCoverageNature(project.getProject()))
      {
        instrumentedProjects.add(project);
      }
    }
    return (IJavaProject[]) instrumentedProjects.toArray(new IJavaProject[instrumentedProjects.size()]);
  }

  /**
   * Launching is refused when any instrumented project is found, and the names are listed with ",
   * " between them.
   */
  private void checkForInstrumentedProjects(ILaunchConfiguration configuration) throws CoreException
  {
    IJavaProject[] instrumentedProjects = getInstrumentedProjects(configuration);
    if (instrumentedProjects.length > 0)
    {
      StringBuffer projectNames = new StringBuffer();
      for (int i = 0; i < instrumentedProjects.length; i++)
      {
        IJavaProject project = instrumentedProjects[i];
        if (i > 0)
        {
          projectNames.append(", "); //$NON-NLS-1$
        }
        projectNames.append(project.getElementName());
      }
      abort(new StringBuffer(
          "Cannot use Code Coverage launch configuration on instrumented projects. Either uninstrument the projects ")
          .append(projectNames.toString()).append(" or use a different kind of launch configuration.").toString(), null,
          500);
    }
  }

  /**
   * The path is resolved in this order: an absolute value as given, then the working directory if
   * it is absolute, then the project location, then "user.dir". An empty attribute falls back to
   * the default. For example, "coverage.txt" with working directory /w gives "/w/coverage.txt".
   * The result is null only when "user.dir" is unset.
   */
  private String getReportFile(ILaunchConfiguration configuration, String attributeName, String defaultValue)
      throws CoreException
  {
    String fileName = configuration.getAttribute(attributeName, defaultValue);
    if (fileName.length() == 0)
    {
      fileName = defaultValue;
    }
    IPath filePath = new Path(fileName);
    if (filePath.isAbsolute())
    {
      return fileName;
    }
    IPath workingDirectoryPath = getWorkingDirectoryPath(configuration);
    if (workingDirectoryPath != null && workingDirectoryPath.isAbsolute())
    {
      return workingDirectoryPath.append(filePath).toString();
    }
    IJavaProject project = getJavaProject(configuration);
    if (project != null)
    {
      IPath projectDirectoryPath = ((IProject) project.getCorrespondingResource()).getLocation();
      return projectDirectoryPath.append(filePath).toString();
    }
    String userDirectoryName = System.getProperty("user.dir"); //$NON-NLS-1$
    if (userDirectoryName == null)
    {
      return null;
    }
    IPath userDirectoryPath = new Path(userDirectoryName);
    return userDirectoryPath.append(filePath).toString();
  }

  /**
   * Appends the given argument to the buffer, preceded by a space.
   * 
   * @param buffer The argument buffer.
   * @param argument An argument. If <code>null</code> or empty, nothing
   *   is appended.
   */
  private void appendArgument(StringBuffer buffer, String argument)
  {
    if (argument == null || argument.length() <= 0)
    {
      return;
    }
    buffer.append(' ');
    buffer.append(argument);
  }

  /**
   * Appends the given argument to the buffer. Arguments are separated
   * by a space. Note that the argument value is double-quoted.
   * 
   * @param buffer The argument buffer.
   * @param argumentName The name of the argument.
   * @param argumentValue An argument. If <code>null</code> or empty, nothing
   *   is appended.
   */
  private void appendArgument(StringBuffer buffer, String argumentName, String argumentValue)
  {
    if (argumentValue == null || argumentValue.length() <= 0)
    {
      return;
    }
    buffer.append(' ');
    buffer.append(argumentName);

    // double-quote the argument value (in case it contains spaces)
    buffer.append(" \"");
    buffer.append(argumentValue);
    buffer.append('"');
  }

  /**
   * Appends the given property to the buffer.
   * 
   * @param buffer The argument buffer.
   * @param propertyName The name of the property.
   * @param propertyValue The value of the property. If <code>null</code> or
   *    empty, then nothing is appended.
   */
  private void appendProperty(StringBuffer buffer, String propertyName, String propertyValue)
  {
    if (propertyValue == null || propertyValue.length() <= 0)
    {
      return;
    }
    // For example, this gives ` -Dreport.txt.out.file="/w/coverage.txt"`.
    buffer.append(" -D"); //$NON-NLS-1$
    buffer.append(propertyName);

    // double-quote the property value (in case it contains spaces)
    buffer.append("=\""); //$NON-NLS-1$
    buffer.append(propertyValue);
    buffer.append('"');
  }

  /**
   * Appends the given argument that consists of the given path to the
   * buffer. The path values are separated by the platform's path separator,
   * on which EMMA splits the list, and the argument value is double-quoted.
   */
  @SuppressWarnings("nls")
  private void appendArgument(StringBuffer buffer, String argumentName, String[] path)
  {
    // An empty path adds nothing. Entries are joined with File.pathSeparatorChar inside one
    // quoted value, so {"a","b"} gives ` -cp "a:b"` on Linux.
    if (path.length <= 0)
    {
      return;
    }
    buffer.append(' ');
    buffer.append(argumentName);

    // double-quote the argument value (in case it contains spaces)
    buffer.append(" \"");

    for (int i = 0; i < path.length; i++)
    {
      if (i > 0)
      {
        buffer.append(File.pathSeparatorChar);
      }
      buffer.append(path[i]);
    }
    buffer.append('"');
  }

  /**
   * Passes debug events on to the superclass.
   */
  public void handleDebugEvents(DebugEvent[] events)
  {
    super.handleDebugEvents(events);
  }

  /**
   * Listens for debug events to detect when code coverage is complete.
   */
  public static class CodeCoverageCompleteListener implements IDebugEventSetListener
  {

    private IProcess[] processes;
    private ILaunchConfiguration configuration;
    private String reportFilePath;
    private boolean finished;

    /**
     * The process list is captured here, so the listener has to be built after runner.run has
     * created the processes. If the launch had no processes at that point, the first terminate
     * event from any process finishes the session.
     */
    public CodeCoverageCompleteListener(ILaunch launch, String reportFilePath)
    {
      this.processes = launch.getProcesses();
      this.configuration = launch.getLaunchConfiguration();
      this.reportFilePath = reportFilePath;
    }

    public void handleDebugEvents(DebugEvent[] events)
    {
      for (int i = 0; i < events.length; i++)
      {
        DebugEvent event = events[i];
        if (event.getKind() == DebugEvent.TERMINATE)
        {
          Object source = event.getSource();
          if (source instanceof IProcess)
          {
            processTerminated((IProcess) source);
          }
        }
      }
    }

    /**
     * Each tracked process is cleared when it ends. The report is recorded only once every tracked
     * process has ended, and the listener then removes itself so this happens only once.
     */
    private synchronized void processTerminated(IProcess process)
    {
      if (finished)
      {
        return;
      }
      boolean hasRunningProcess = false;
      for (int i = 0; i < processes.length; i++)
      {
        if (processes[i] == process)
        {
          processes[i] = null;
        }
        else if (processes[i] != null)
        {
          hasRunningProcess = true;
        }
      }
      if (!hasRunningProcess)
      {
        // Stop listening.
        finished = true;
        final IDebugEventSetListener self = this;
        DebugPlugin.getDefault().removeDebugEventListener(self);
        codeCoverageTerminated();
      }
    }

    /**
     * The data file is registered before the completion message, so the report exists even if the
     * message cannot be shown.
     */
    private void codeCoverageTerminated()
    {
      // Add the data file to the coverage report manager.
      CodeCoverageReportManager.getInstance().addCodeCoverageReport(reportFilePath);
      // Display a message that code coverage is complete.
      IStatus status = new Status(IStatus.INFO, CodeProCoveragePlugin.getUniqueIdentifier(),
          EmmaLaunchConfigurationConstants.STATUS_CODE_COVERAGE_COMPLETE, "Code coverage complete.", null); //$NON-NLS-1$
      IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
      // A failure to show the completion message is ignored, since the data file has already been
      // added.
      try
      {
        // No handler is registered without the coverage UI, and this can run inside launch().
        if (handler != null)
        {
          handler.handleStatus(status, configuration);
        }
      }
      catch (CoreException exception)
      {
        // Ignore
      }
    }
  }
}
