/*
 * Launches a Java program's main type on a schedule, given a workspace project name, a dotted type
 * name and a debug flag. Those three values are stored in a JavaApplication XML element and read
 * back from it. When the task runs, it resolves the project, then the .java file the type name
 * points to, then that file's primary type. It then starts the type through the project's VM
 * runner, using the default runtime classpath and a launch configuration that is never saved.
 * Launch tasks in Scheduler stay switched off for as long as the launch takes.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

/**
 * Launches a Java program named 'projectName.subdir.subdir.TypeName
 *
 */
public class JavaProgramTask extends ScheduledTask {
    public static final String DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective";

    /**
     * Name of a workspace project; never null or empty when set by the parameter constructor,
     * "<Unknown>" when restored from XML without a project value.
     */
    private final String _projectName;
    /**
     * Dotted path of a source file below a source root, e.g. "com.acme.Main" is looked up as
     * com/acme/Main.java.
     */
    private final String _typeName;
    /**
     * True selects the VM runner's "debug" mode and a DEBUG_MODE launch; false selects "run" and
     * RUN_MODE.
     */
    private final boolean _debug;

    public static final String TASK_TYPE_NAME = "JavaProgramTask";

    /**
     * XML element and value names used by toXML and the XML constructor; renaming them stops tasks
     * saved earlier from being restored.
     */
    public static final String JAVA_APP_TAG = "JavaApplication";
    public static final String PROJECT_LABEL = "project";
    public static final String TYPE_LABEL = "type";
    public static final String DEBUG_LABEL = "debug";

    /**
     * Null or empty project and type names are rejected here; the XML constructor does not check
     * them.
     */
    public JavaProgramTask(String projectName, String typeName, boolean debug) {
        JLibUtils.checkParameter(
            "invalid project name",
            projectName != null && projectName.length() > 0);
        JLibUtils.checkParameter(
            "invalid type name",
            typeName != null && typeName.length() > 0);

        _projectName = projectName;
        _typeName = typeName;
        _debug = debug;
    }

    public String getProjectName() {
        return _projectName;
    }

    public String getTypeName() {
        return _typeName;
    }

    public boolean getDebug() {
        return _debug;
    }

    /**
     * The finally block turns launch tasks back on even when resolving or launching throws; the
     * exception still reaches the caller.
     */
    public void runScheduledTaskInUI(IProgressMonitor monitor) throws Exception {
        try {
            Scheduler.setRunLaunchTasksEnabled(false);
            launch(getProjectName(), getTypeName(), _debug, monitor);
        } finally {
            Scheduler.setRunLaunchTasksEnabled(true);
        }
    }

    /**
     * Resolves the project, then the type, then delegates; a missing project, non-Java project,
     * missing file or missing type ends in a RuntimeException whose message names them.
     */
    public static void launch(String projName, String typeName, boolean debug, IProgressMonitor monitor)
    throws CoreException, JavaModelException {
        IJavaProject javaProject = getJavaProject(projName, monitor);
        IType javaType = getJavaType(javaProject, typeName);
        launch(javaType, debug, monitor);
    }

    public static void launch(IType javaType, boolean debug, IProgressMonitor monitor)
    throws CoreException {
        IJavaProject javaProject = javaType.getJavaProject();

        // Obtain the vmRunner
        IVMInstall vmInstall = JavaRuntime.getVMInstall(javaProject);
        // A project without its own VM install falls back to the workspace default.
        if (vmInstall == null)
            vmInstall = JavaRuntime.getDefaultVMInstall();
        // The runner mode string follows the debug flag; a VM that offers no runner for that mode
        // ends the launch here.
        IVMRunner vmRunner = vmInstall.getVMRunner(debug? "debug": "run");
        if (vmRunner == null)
            throw new RuntimeException("Failed to obtain a project runner");

        // Build the classpath
        String[] classPath = JavaRuntime.computeDefaultRuntimeClassPath(javaProject);
        // The classpath comes from the project's build path, so the program sees the same classes
        // the project compiles against.
        if (classPath == null)
            throw new RuntimeException("Failed to determine class path");

        // Launch through a private, non-persisted launch configuration
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType launchConfigType = launchManager.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
        // The working copy is given a name such as "Run Main" and is never saved, so it exists
        // only for this launch.
        ILaunchConfigurationWorkingCopy launchConfig = launchConfigType.newInstance(null, new StringBuffer("Run ").append(javaType.getElementName()).toString() );
        // This attribute marks the configuration as private, which keeps it out of the debug UI's
        // launch lists.
        launchConfig.setAttribute("org.eclipse.debug.ui.private", true);

        // The Launch wraps the configuration in the chosen mode, with no source locator.
        ILaunch launch = new Launch(launchConfig, debug? ILaunchManager.DEBUG_MODE: ILaunchManager.RUN_MODE, null);

        // Only the main class and classpath are set; no program or VM arguments are passed.
        VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(javaType.getFullyQualifiedName(), classPath);

        vmRunner.run(vmConfig, launch, monitor);
    }

    /**
     * Opens a closed project before returning, so later model lookups in it can succeed.
     */
    private static IJavaProject getJavaProject(String projectName, IProgressMonitor monitor)
    throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (project == null || !project.exists())
            throw new RuntimeException(new StringBuffer("Project named '").append(projectName).append("' does not exist").toString());

        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null)
            throw new RuntimeException(new StringBuffer("Project ").append(projectName).append(" must be a java project").toString());

        // Make sure the project is open
        if (!project.isOpen())
            project.open(monitor);

        return javaProject;
    }

    /**
     * Replacing every dot with a slash means "com.acme.Main" becomes com/acme/Main.java; a nested
     * name like "a.Outer.Inner" becomes a/Outer/Inner.java, not a lookup inside Outer.java.
     */
    private static IType getJavaType(IJavaProject javaProject, String typeName)
    throws JavaModelException {
        // Obtain the element representing the type in Java file
        IPath typePath = new Path(new StringBuffer(String.valueOf(typeName.replace('.', '/'))).append(".java").toString());
        IJavaElement javaElem = javaProject.findElement(typePath);
        // A lookup that finds nothing, or finds something other than a compilation unit, is
        // reported as a missing file.
        if (!(javaElem instanceof ICompilationUnit))
            throw new RuntimeException(new StringBuffer("Cannot locate '").append(typeName).append(".java' in project '").append(javaProject.getElementName()).append("'").toString());

        // Obtain the type that goes with that java file
        IType javaType = JdtModelUtils.getPrimaryType((ICompilationUnit)javaElem);
        if (javaType == null)
            throw new RuntimeException(new StringBuffer("Cannot locate '").append(typeName).append("' in '").append(typeName).append(".java' in project '").append(javaProject.getElementName()).append("'").toString());

        return javaType;
    }

    /**
     * Writes the project, type and debug values that the XML constructor below reads back.
     */
    public XMLElement toXML() {
        XMLElement elem = new XMLElement(JAVA_APP_TAG);
        elem.setValue(PROJECT_LABEL, getProjectName());
        elem.setValue(TYPE_LABEL, getTypeName());
        elem.setValue(DEBUG_LABEL, getDebug(), false);
        return elem;
    }

    /**
     * Missing values become "<Unknown>" and debug false; those names then reach getJavaProject
     * unchanged when the task runs.
     */
    public JavaProgramTask(XMLElement elem) {
        _projectName = elem.getValue(PROJECT_LABEL, "<Unknown>");
        _typeName = elem.getValue(TYPE_LABEL, "<Unknown>");
        _debug = elem.getBooleanValueEnsured(DEBUG_LABEL, false);
    }
}
