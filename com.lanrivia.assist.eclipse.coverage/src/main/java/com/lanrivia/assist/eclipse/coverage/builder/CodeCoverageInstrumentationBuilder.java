package com.lanrivia.assist.eclipse.coverage.builder;

import com.lanrivia.assist.eclipse.coverage.CodeProCoverageDebugOptions;
import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.assist.eclipse.coverage.util.ProjectUtilities;
import com.lanrivia.eclipse.analysis.utilities.ZipFileUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.vladium.emma.Command;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * This builder instruments a project with code coverage.
 */
public class CodeCoverageInstrumentationBuilder extends IncrementalProjectBuilder {

    /**
     * Called when a build is requested.  Simply instruments the project with
     * code coverage and copies code coverage support classes.
     * @param kind  The kind of build being requested.
     * @param args  Additional arguments to the builder.
     * @param monitor  The object to report progress to.
     */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        // Two units of work: one for instrumentation and one for copying the runtime classes. Each
        // step reports progress even when it does nothing.
        monitor.beginTask("Instrumenting for code coverage", 2);  //$NON-NLS-1$

        // Every Throwable is logged and swallowed, so a failed instrumentation never fails the
        // workspace build. Returning null asks for no deltas of other projects.
        try {
            IProject project = getProject();
            IJavaProject javaProject = JavaCore.create(project);

            // Instrument the classes

            String instrumentationPath = getInstrumentationPath(javaProject);

            // Only bother if there is some output to instrument
            if (instrumentationPath != null) {
                // Trace the operation
                if (Tracer.isTracing(CodeProCoverageDebugOptions.STATIC_INSTRUMENATION)) {
                    // Built only when tracing is on. It mirrors the arguments passed below, so
                    // keep the two in step.
                    StringBuffer sb = new StringBuffer();
                    sb.append("About to instrument the project ");  //$NON-NLS-1$
                    sb.append(project.getName());
                    sb.append("\r\n   command = emma instr\r\n      -ip \"");  //$NON-NLS-1$
                    sb.append(instrumentationPath);
                    sb.append("\"\r\n      -filter \"");  //$NON-NLS-1$
                    sb.append(getEmmaFilter(project));
                    sb.append("\"\r\n      -m overwrite\r\n      -out \"");  //$NON-NLS-1$
                    sb.append(CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(javaProject.getElementName() + ".em").toOSString()); //$NON-NLS-1$  //$NON-NLS-2$
                    sb.append('"');
                    Tracer.trace(CodeProCoverageDebugOptions.STATIC_INSTRUMENATION, sb.toString());
                }

                // Run Emma's instrumentation command
                Command emmaInstrumentationCommand = Command.create(
                    "instr",  //$NON-NLS-1$
                    "emma instr",  //$NON-NLS-1$
                    new String[] {
                        "-silent",   //$NON-NLS-1$
                        "-ip",       //$NON-NLS-1$
                        instrumentationPath,
                        "-filter",   //$NON-NLS-1$
                        getEmmaFilter(project),
                        "-m",        //$NON-NLS-1$
                        "overwrite", //$NON-NLS-1$
                        "-out",      //$NON-NLS-1$
                        CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(javaProject.getElementName() + ".em").toOSString()}); //$NON-NLS-1$  //$NON-NLS-2$
                // Instrumentation rewrites the classes in the output folders in place. Metadata
                // goes to REPORT_DIRECTORY_PATH/<project>.em, the same name CoverageLaunchListener
                // looks up when merging.
                emmaInstrumentationCommand.run();

                // Trace the completion of the instrumentation
                Tracer.trace(CodeProCoverageDebugOptions.STATIC_INSTRUMENATION, new StringBuffer("The project ").append(project.getName()).append(" has been instrumented").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Reached also when the project has no output locations, in which case nothing is
            // instrumented.
            monitor.worked(1);

            // Copy the code coverage support classes into the project
            try {
                // The runtime classes are unzipped into the first output location so instrumented
                // code can load them. A failure here is logged on its own and does not undo the
                // instrumentation.
                URL zipFileURL = CodeProCoveragePlugin.getEmmaRuntimeURL();
                Tracer.trace(CodeProCoverageDebugOptions.STATIC_INSTRUMENATION, new StringBuffer("About to copy code coverage support classes into ").append(project.getName()).toString()); //$NON-NLS-1$
                if (zipFileURL != null) {
                    ZipFileUtilities.unzip(zipFileURL.openStream(), getOutputLocation(javaProject), false);
                    Tracer.trace(CodeProCoverageDebugOptions.STATIC_INSTRUMENATION, new StringBuffer("Code coverage support classes have been copied into ").append(project.getName()).toString()); //$NON-NLS-1$
                } else {
                    Tracer.trace(CodeProCoverageDebugOptions.STATIC_INSTRUMENATION, "The ZIP file lib/emma.jar could not be found"); //$NON-NLS-1$
                }
            } catch (Exception e) {
                Logger.log("Failed to copy class files", e);	    //$NON-NLS-1$
            }
            monitor.worked(1);
        } catch (Throwable e) {
            Logger.log("Failed to instrument code", e);	    //$NON-NLS-1$
        } finally {
            monitor.done();
        }
        return null;
    }

    /**
     * Returns a string path containing all possible Java output locations in the
     * given project.  The platform's path separator (File.pathSeparatorChar), on which
     * EMMA splits the list, separates multiple paths.
     * @param javaProject  The project whose output locations will be returned as a single
     *    string value.
     * @return A string path containing all possible Java output locations in the
     *    given project.
     */
    private String getInstrumentationPath(IJavaProject javaProject) {
        // Compute output locations
        StringBuffer instrumentationPath = new StringBuffer();
        // An empty list yields null, which makes build() skip instrumentation. For example,
        // outputs /ws/p/bin and /ws/p/gen become "/ws/p/bin:/ws/p/gen" on Linux. Duplicates are
        // not removed.
        IPath[] javaOutputLocations = getOutputLocations(javaProject);
        if (javaOutputLocations.length == 0) {
            return null;
        }
        for (int outputPathsIndex = 0; outputPathsIndex < javaOutputLocations.length; ++outputPathsIndex) {
            if (outputPathsIndex > 0) {
                instrumentationPath.append(File.pathSeparatorChar);
            }
            instrumentationPath.append(javaOutputLocations[outputPathsIndex].toOSString());
        }
        return instrumentationPath.toString();
    }

    /**
     * Gets the default output location for the given project.
     * @param javaProject  The project whose output location is desired.
     * @return The default output location for the given project.
     */
    private static IPath getOutputLocation(IJavaProject javaProject) {
        // The default output location is listed first when it exists. Null when the project has no
        // output locations.
        IPath[] outputLocations = getOutputLocations(javaProject);
        if (outputLocations.length > 0) {
            return outputLocations[0];
        }
        return null;
    }

    /**
     * Returns a collection of all possible Java output locations in the
     * given project.
     * @param javaProject  The project whose output locations will be returned.
     * @return A collection of all possible Java output locations in the
     *    given project.
     */
    private static IPath[] getOutputLocations(IJavaProject javaProject) {
        // Non-Java projects give an empty array. Java model or core exceptions are ignored and
        // return whatever was collected so far, so the result may be partial.
        ArrayList outputLocations = new ArrayList();
        IProject project = javaProject.getProject();
        try {
            if (project.hasNature(JavaCore.NATURE_ID)) {
                // Obtain default output location
                IPath defaultOutputLocation = javaProject.getOutputLocation();
                if (defaultOutputLocation != null)
                    outputLocations.add(createProjectPath(project, defaultOutputLocation));
                // Look for output locations in the resolved classpath
                IClasspathEntry[] resolvedClasspath = javaProject.getResolvedClasspath(true);
                for (int resolvedClasspathIndex = 0; resolvedClasspathIndex < resolvedClasspath.length; ++resolvedClasspathIndex) {
                    // Only source folders can have their own output folders, so other entry kinds
                    // are skipped.
                    if (resolvedClasspath[resolvedClasspathIndex].getContentKind() == IPackageFragmentRoot.K_SOURCE &&
                        resolvedClasspath[resolvedClasspathIndex].getEntryKind() == IClasspathEntry.CPE_SOURCE)
                    {
                        IPath specificOutputLocation = resolvedClasspath[resolvedClasspathIndex].getOutputLocation();
                        if (specificOutputLocation != null)
                            outputLocations.add(createProjectPath(project, specificOutputLocation));
                    }
                }
            }
        } catch (JavaModelException e) {
            // Ignore
        } catch (CoreException e) {
            // Ignore
        }
        return (IPath[])outputLocations.toArray(new IPath[outputLocations.size()]);
    }

    /**
     * Creates the fully-qualified path for a potential output location
     * relative to a given project.
     * @param project  The context for the path.
     * @param outputLocation  The desired output location, relative to the
     *    current project.
     * @return The fully qualified path for the project output location
     *    requested.
     */
    private static IPath createProjectPath(IProject project, IPath outputLocation) {
        // Turns a workspace path into a file system path. For example, "/p/bin" in project "p"
        // located at /home/u/ws/p becomes /home/u/ws/p/bin, and "/p" alone becomes /home/u/ws/p/.
        // Paths with a device or another first segment are returned unchanged.
        IPath projectLocation = project.getLocation();
        // Convert the outPath to local path
        if ((outputLocation.getDevice() == null) &&
            (outputLocation.segmentCount() >= 1) &&
            (outputLocation.segment(0).equals(project.getName())) ) {
            // A path relative to the project, so convert to our local path
            outputLocation = outputLocation.removeFirstSegments(1);
            if (outputLocation.segmentCount() == 0)
                outputLocation = new Path("."); //$NON-NLS-1$
            // Create a complete path
            outputLocation = projectLocation.append(outputLocation);
        }
        return outputLocation;
    }

    /**
     * Returns the filter to use during instrumentation.  Incorporates the
     * Emma runtime exclusion.
     *
     * @param project  The project whose filter is desired.
     * @return The filter to use during instrumentation.
     */
    private String getEmmaFilter(IProject project) {
        // The provider's filter is assumed non-null, since its length is read. The Emma runtime
        // exclusion is always appended so its own classes are never instrumented. For example,
        // "+com.acme.*" becomes "+com.acme.*,-com.vladium.*,-emma*".
        String filter = ProjectUtilities.getEmmaFilter(project);
        if (filter.length() > 0) {
            filter = new StringBuffer(filter).append(",-com.vladium.*,-emma*").toString(); //$NON-NLS-1$
        } else {
            filter = "-com.vladium.*,-emma*"; //$NON-NLS-1$
        }
        return filter;
    }
}
