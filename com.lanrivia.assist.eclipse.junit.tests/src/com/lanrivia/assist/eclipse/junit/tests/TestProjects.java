/*
 * Sets up Java projects in the workspace and drives test generation from a test that runs on the
 * UI thread. create makes a new project and addSource writes sources into it. build and errors
 * compile the workspace and collect error markers. generateTests starts generation and then blocks
 * in waitForJobs until the jobs are gone. waitForJobs needs a thread that owns a Display, since it
 * reads Display.getCurrent() and pumps that display's events while it waits.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationService;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Java projects in the test workspace. */
public class TestProjects
{
    /** Creates a Java project with a source folder "src", the JRE and the given extra classpath containers. */
    public static IJavaProject create(String name, String compliance, String... containers) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // Deleting an existing project of the same name, content included, means every test starts
        // from an empty project even if an earlier run left one behind.
        if (project.exists()) project.delete(true, true, null);
        project.create(null);
        project.open(null);
        // The project's nature list is replaced by the Java nature alone.
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        // Classpath order is the source folder, then the JRE container, then each extra container
        // in the order given; a path such as org.eclipse.jdt.junit.JUNIT_CONTAINER/3 picks the
        // JUnit version.
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        entries.add(JavaCore.newSourceEntry(src.getFullPath()));
        entries.add(JavaRuntime.getDefaultJREContainerEntry());
        for (String container : containers) entries.add(JavaCore.newContainerEntry(new Path(container)));
        // The classpath and the output folder bin are set in one call.
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFolder("bin").getFullPath(), null);
        // Compliance, source and target are set to the same level, for example "1.4" or "17".
        javaProject.setOption(JavaCore.COMPILER_COMPLIANCE, compliance);
        javaProject.setOption(JavaCore.COMPILER_SOURCE, compliance);
        javaProject.setOption(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, compliance);
        return javaProject;
    }

    /** Writes a source file into the project's "src" folder. */
    public static ICompilationUnit addSource(IJavaProject project, String packageName, String typeName, String source) throws CoreException
    {
        IFolder folder = project.getProject().getFolder("src");
        // Each package segment becomes a nested folder, created when missing, so
        // "com.bm.testsuite" gives src/com/bm/testsuite.
        for (String segment : packageName.split("\\."))
        {
            folder = folder.getFolder(segment);
            if (!folder.exists()) folder.create(true, true, null);
        }
        IFile file = folder.getFile(typeName + ".java");
        // The source is written as UTF-8; IFile.create throws if the file already exists, so each
        // type can be added only once per project.
        file.create(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, null);
        return JavaCore.createCompilationUnitFrom(file);
    }

    public static void build() throws CoreException
    {
        // A full build of every project in the workspace, not only the one just created.
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);
    }

    /**
     * Collects the error-severity problem markers anywhere under the project as "file: message"
     * strings. Warnings, and markers with no severity (read as 0), are skipped.
     */
    public static List<String> errors(IProject project) throws CoreException
    {
        List<String> errors = new ArrayList<String>();
        for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
        {
            if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
                errors.add(marker.getResource().getName() + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
        }
        return errors;
    }

    /**
     * Generates the tests of the units as the workbench action does, with the default preferences
     * and no update of existing tests, and waits for the generation jobs; returns the titles of the
     * dialogs they opened.
     */
    public static List<String> generateTests(ICompilationUnit... units)
    {
        TestGenerationOptions options = new TestGenerationOptions();
        // The preferences are the result of overridden() on the default preference set.
        options.setPreferences(TestGenerationPreferences.getDefault().overridden());
        options.setUpdate(false);
        TestGenerationService.getService().generateTestsFor(units, options);
        // The wait ends after at most 180000 ms (three minutes); jobs still running then are not
        // cancelled, and the titles gathered so far are returned.
        return waitForJobs(TestGenerationService.TEST_GENERATION_JOBS_FAMILY, 180000);
    }

    /**
     * Runs the UI event loop until no job of the family is left, at most the given time. Dialogs
     * the jobs open are closed so that they cannot block the run; their titles are returned.
     */
    public static List<String> waitForJobs(Object family, long millis)
    {
        // This is null on a thread with no display, and the next line then throws, so callers must
        // run on a display thread.
        Display display = Display.getCurrent();
        // Shells that were open before the wait are remembered, so that only windows opened by the
        // jobs are closed.
        List<Shell> initial = Arrays.asList(display.getShells());
        List<String> dialogs = new ArrayList<String>();
        long end = System.currentTimeMillis() + millis;
        // The loop ends when no job of the family remains or the deadline has passed; both are
        // checked before each round.
        while (Job.getJobManager().find(family).length > 0 && System.currentTimeMillis() < end)
        {
            for (Shell shell : display.getShells())
            {
                // Each new visible shell is recorded by its title and closed at once, so a modal
                // dialog cannot hold up the jobs.
                if (!initial.contains(shell) && shell.isVisible())
                {
                    dialogs.add(shell.getText());
                    shell.close();
                }
            }
            // Dispatches every pending UI event, including runnables the jobs posted with
            // asyncExec, until the queue is empty.
            while (display.readAndDispatch())
            {
            }
            try
            {
                // The short sleep between rounds keeps the loop from spinning while there is
                // nothing to dispatch.
                Thread.sleep(20);
            }
            catch (InterruptedException exception)
            {
                // An interrupt ends the wait early; the interrupt flag is not restored, and the
                // titles collected so far are returned.
                break;
            }
        }
        return dialogs;
    }
}
