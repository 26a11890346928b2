/*
 * Locates, checks and installs an EasyMock jar for the two version subclasses. The shipped jar is
 * resolved through the plug-in to a file. Status checking looks for the marker type in the
 * project. Installation copies the jar into the project's lib folder, refreshes it, adds it to the
 * build path and rechecks the status on the updated project. Extensions of this kind stay off the
 * preference page.
 */
package com.lanrivia.assist.eclipse.junit.generation.framework;

import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.util.JavaProjectEditor;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The EasyMock library used by generated mock objects. Its jar ships in the "ext" folder of the
 * JUnit plug-in; installing copies it into the project's "lib" folder and puts it on the build path.
 */
abstract class EasyMockTestFrameworkExtension extends AbstractJavaTestFrameworkExtension
{
    /** The name of the jar in the plug-in's "ext" folder. */
    protected abstract String getJarName();

    /** A type of the library, whose presence shows that it is on a project's build path. */
    protected abstract String getMarkerType();

    public boolean showInPreferencePage()
    {
        return false;
    }

    /** Returns the jar shipped with the plug-in, or null if it is missing. */
    File getJarFile()
    {
        try
        {
            URL url = PluginUtilities.getUrl(CodeProJUnit.PLUGIN_IDENTIFIER, "ext/" + getJarName());
            // The plug-in URL is passed through toFileURL before its path is used as a file name.
            return url == null ? null : new File(URLUtilities.toFileURL(url).getPath());
        }
        catch (Exception exception)
        {
            Logger.log("Could not locate " + getJarName(), exception);
            return null;
        }
    }

    public void appendToClasspath(List classpath)
    {
        File jar = getJarFile();
        // Entries are absolute path strings, and the contains check keeps the same jar from being
        // added twice.
        if (jar != null && !classpath.contains(jar.getAbsolutePath())) classpath.add(jar.getAbsolutePath());
    }

    public InstallationStatus getInstallationStatus(IJavaProject project)
    {
        try
        {
            IType type = project.findType(getMarkerType());
            // A marker type found in the project means installed, whether it came from the shipped
            // jar or from elsewhere.
            if (type != null && type.exists()) return InstallationStatus.FULLY_INSTALLED_STATUS;
        }
        catch (JavaModelException exception)
        {
            return new InstallationStatus(InstallationStatus.ERROR, exception);
        }
        // Without the shipped jar there is nothing to copy, so installation cannot proceed.
        if (getJarFile() == null) return new InstallationStatus(InstallationStatus.ERROR, getJarName() + " is not available");
        return InstallationStatus.CAN_BE_INSTALLED_STATUS;
    }

    public InstallationStatus installIn(IJavaProject project, IProgressMonitor monitor)
    {
        // Three units of work: folder creation, refresh and updating the project.
        SubMonitor progress = SubMonitor.convert(monitor, "Installing " + getName(), 3);
        InstallationStatus status = getInstallationStatus(project);
        // An error or a full installation is returned unchanged, so only an installable state goes
        // on to the copy.
        if (status.getStatus() == InstallationStatus.ERROR || status.getStatus() == InstallationStatus.FULLY_INSTALLED) return status;
        try
        {
            IFolder lib = project.getProject().getFolder("lib");
            if (!lib.exists()) lib.create(true, true, progress.split(1));
            IPath destination = lib.getLocation().append(getJarName());
            // REPLACE_EXISTING overwrites a jar of the same name already in lib.
            Files.copy(getJarFile().toPath(), destination.toFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The copy bypasses the workspace API, so the folder is refreshed for the workspace to
            // see the new file.
            lib.refreshLocal(IResource.DEPTH_ONE, progress.split(1));
            JavaProjectEditor editor = new JavaProjectEditor(project);
            editor.addJarToClassPath(destination);
            return getInstallationStatus(editor.getOrCreateProject(progress.split(1)));
        }
        catch (Exception exception)
        {
            Logger.log("Could not install " + getName() + " in " + project.getElementName(), exception);
            return new InstallationStatus(InstallationStatus.ERROR, exception);
        }
        finally
        {
            if (monitor != null) monitor.done();
        }
    }
}
