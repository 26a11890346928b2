package com.lanrivia.assist.eclipse.coverage.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;

/**
 * Java projects of the test workspace with two source folders, src (output bin) and src2 (output bin2),
 * compiled for Java 6: EMMA writes no stack map frames, which newer class files need. The classes are in a
 * package named after the project, since a report's classes are looked up by name across the workspace.
 */
public class CoverageProjects
{
    /** A main class whose branches depend on whether it is given an argument. */
    public static final String MAIN = "package %s;\n"
        + "public class Main {\n"
        + "  public static void main(String[] args) {\n"
        + "    int n = args.length > 0 ? 1 : 2;\n"
        + "    if (n == 1)\n"
        + "      taken();\n"
        + "    else\n"
        + "      other();\n"
        + "    Util.work();\n"
        + "  }\n"
        + "  static void taken() {\n"
        + "    System.out.println(\"taken\");\n"
        + "  }\n"
        + "  static void other() {\n"
        + "    System.out.println(\"other\");\n"
        + "  }\n"
        + "}\n";

    public static final String UTIL = "package %s;\n"
        + "public class Util {\n"
        + "  static void work() {\n"
        + "    System.out.println(\"work\");\n"
        + "  }\n"
        + "}\n";

    /** Creates the project with name.Util in src and name.Main in src2, built. */
    public static IJavaProject create(String name) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) project.delete(true, true, null);
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        IFolder src = project.getFolder("src");
        IFolder src2 = project.getFolder("src2");
        src.create(true, true, null);
        src2.create(true, true, null);
        javaProject.setRawClasspath(new IClasspathEntry[] {
            JavaCore.newSourceEntry(src.getFullPath()),
            JavaCore.newSourceEntry(src2.getFullPath(), new org.eclipse.core.runtime.IPath[0], project.getFolder("bin2").getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
        javaProject.setOption(JavaCore.COMPILER_COMPLIANCE, "1.6");
        javaProject.setOption(JavaCore.COMPILER_SOURCE, "1.6");
        javaProject.setOption(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, "1.6");
        addSource(src, name, "Util", UTIL);
        addSource(src2, name, "Main", MAIN);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        return javaProject;
    }

    private static void addSource(IFolder root, String packageName, String typeName, String source) throws CoreException
    {
        IFolder folder = root.getFolder(packageName);
        if (!folder.exists()) folder.create(true, true, null);
        IFile file = folder.getFile(typeName + ".java");
        file.create(new ByteArrayInputStream(String.format(source, packageName).getBytes(StandardCharsets.UTF_8)), true, null);
    }

    public static ICompilationUnit main(IJavaProject project)
    {
        return JavaCore.createCompilationUnitFrom(project.getProject().getFile("src2/" + project.getElementName() + "/Main.java"));
    }

    /** The 1-based number of the line of MAIN that holds the text. */
    public static int lineOf(String text)
    {
        return MAIN.substring(0, MAIN.indexOf(text)).split("\n", -1).length;
    }

    /** Launches the Main class of the project with the given configuration type and argument, and waits for its end. */
    public static ILaunch launch(IJavaProject project, String typeId, String argument) throws CoreException
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationWorkingCopy configuration = manager.getLaunchConfigurationType(typeId).newInstance(null, project.getElementName() + "-" + typeId);
        configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getElementName());
        configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, project.getElementName() + ".Main");
        configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, argument);
        ILaunch launch = configuration.launch(ILaunchManager.RUN_MODE, null);
        waitUntil(() -> launch.isTerminated());
        return launch;
    }

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    /** Waits up to a minute, running the UI's events, until the condition holds. */
    public static void waitUntil(Condition condition)
    {
        long end = System.currentTimeMillis() + 60000;
        try
        {
            while (!condition.holds() && System.currentTimeMillis() < end)
            {
                Display display = Display.getCurrent();
                if (display == null || !display.readAndDispatch()) Thread.sleep(50);
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }
}
