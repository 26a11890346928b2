/*
 * Storage location inside one project's file-system folder, under a fixed subdirectory followed by
 * the type's directory name.
 */
package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ProjectStorageLocation extends StorageLocation
{
    private IProject project;

    public IProject getProject()
    {
        return project;
    }

    public ProjectStorageLocation(StorageManager manager, StorageLocationType type, IProject project)
    {
        super(manager, type);
        this.project = project;
    }

    protected File computeDirectory()
    {
        IPath projectLocation = project.getLocation();
        // A project with no location gives a null directory. getDirectory does not cache null, so
        // it asks again on each call, and discoverItems then finds no items.
        if (projectLocation == null)
        {
            return null;
        } else
        {
            IPath pluginsLocation = projectLocation.append(".codepro");
            IPath fullLocation = pluginsLocation.append(getType().getDirectoryName());
            return fullLocation.toFile();
        }
    }

    private static final String PROJECT_DIRECTORY_NAME = ".codepro";
}
