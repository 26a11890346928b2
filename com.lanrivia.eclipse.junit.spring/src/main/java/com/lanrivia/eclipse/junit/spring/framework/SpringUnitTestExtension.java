/*
 * Registers a "Spring MVC" test-framework extension that requires the JUnit 3 framework, switches
 * mock objects on in the generation preferences, and installs the Spring test library jar into a
 * project. Installation state is judged by whether the project resolves MockHttpServletRequest;
 * otherwise the extension is installable when SpringPreferences holds a library location.
 * installIn copies that jar into the project's "lib" folder, adds it to the classpath, and returns
 * a freshly computed status.
 */
package com.lanrivia.eclipse.junit.spring.framework;

import com.lanrivia.assist.eclipse.junit.generation.framework.AbstractJavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.InstallationStatus;
import com.lanrivia.assist.eclipse.junit.generation.framework.JUnit3TestFramework;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFramework;
import com.lanrivia.assist.eclipse.junit.generation.util.JavaProjectEditor;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.junit.spring.core.SpringPreferences;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class SpringUnitTestExtension extends AbstractJavaTestFrameworkExtension
{
    public static final String EXTENSION_ID = "spring";
    /**
     * Used as a probe: if the project resolves this class, the Spring test library counts as
     * present.
     */
    private static final String SPRING_TEST_TYPE = "org.springframework.mock.web.MockHttpServletRequest";

    public JavaTestFramework getRequiredFramework()
    {
        return JUnit3TestFramework.getInstance();
    }

    public String getId()
    {
        return EXTENSION_ID;
    }

    public String getName()
    {
        return "Spring MVC";
    }

    public boolean showInPreferencePage()
    {
        return false;
    }

    /**
     * Only ever turns mock objects on; an already-enabled setting is left untouched and nothing
     * here turns it off.
     */
    public void configurePreferences(TestGenerationPreferences preferences)
    {
        if (!preferences.getMockObjectEnabled())
        {
            preferences.setMockObjectsEnabled(true);
        }
    }

    /**
     * Three outcomes: fully installed when the probe type exists, can-be-installed when a library
     * location is configured, and an error status when no location is set or the lookup throws.
     */
    public InstallationStatus getInstallationStatus(IJavaProject project)
    {
        try
        {
            IType targetType = project.findType(SPRING_TEST_TYPE);
            if (targetType != null  && targetType.exists())
            {
                return InstallationStatus.FULLY_INSTALLED_STATUS;
            }
            String libraryLocation = SpringPreferences.getInstance().getSpringTestLibraryLocation();
            if (libraryLocation == null || libraryLocation.length() == 0)
            {
                return new InstallationStatus(InstallationStatus.ERROR, libraryLocation + " does not exist");
            }
            else
            {
                // Only checks that a location string is set; whether the file actually exists is
                // checked later, in installIn.
                return InstallationStatus.CAN_BE_INSTALLED_STATUS;
            }
        }
        catch (JavaModelException e)
        {
            Logger.log("Could not check " + getName() + " in " + project.getElementName(), e);
        }
        // Reached only after a JavaModelException has been logged.
        return new InstallationStatus(InstallationStatus.ERROR);
    }

    public InstallationStatus installIn(IJavaProject project, IProgressMonitor monitor)
    {
        // Four work units: opening the project, creating the folder, copying the jar, and fetching
        // the project from the editor each consume one; skipped steps leave their unit unreported.
        monitor.beginTask("Installing " + getName(), 4);
        try
        {
            project.open(new SubProgressMonitor(monitor, 1));
            String libraryLocation = SpringPreferences.getInstance().getSpringTestLibraryLocation();
            IPath sourcePath = new Path(libraryLocation);
            String libraryName = sourcePath.toFile().getName();
            if (!sourcePath.toFile().exists())
            {
                return new InstallationStatus(InstallationStatus.ERROR, libraryLocation + " does not exist");
            }
            // The jar goes into a "lib" folder at the project root, created with force and local
            // flags when missing.
            IFolder destDir = project.getProject().getFolder("lib");
            if (!destDir.exists())
            {
                destDir.create(true, true, new SubProgressMonitor(monitor, 1));
            }
            IPath destDirPath = destDir.getLocation();
            IPath destPath = destDirPath.append(libraryName);
            JavaProjectEditor editor = new JavaProjectEditor(project);
            // The probe is repeated so the jar is copied and added to the classpath only when the
            // type is not already resolvable.
            IType targetType = project.findType(SPRING_TEST_TYPE);
            if (targetType == null || !targetType.exists())
            {
                FileUtilities.copyFile(sourcePath.toFile(), destPath.toFile());
                editor.addJarToClassPath(destPath);
                monitor.worked(1);
            }
            // Rather than assuming success, the status is recomputed through getInstallationStatus
            // on the project obtained from the editor.
            return getInstallationStatus(editor.getOrCreateProject(new SubProgressMonitor(monitor, 1)));
        }
        catch (Exception exception)
        {
            // Any exception from opening, copying, folder creation or classpath editing is logged
            // and returned wrapped in an ERROR status instead of propagating.
            Logger.log("Could not install " + getName() + " in " + project.getElementName(), exception);
            return new InstallationStatus(InstallationStatus.ERROR, exception);
        }
        finally
        {
            // Runs on every path, including the early return for a missing file and the exception
            // path, so the monitor's task is always closed.
            monitor.done();
        }
    }
}
