/*
 * Hands out the storage locations for one StorageLocationType: one local location, one user
 * location and one location per project, each created lazily and cached. Project locations are
 * cached by project name. Creating one registers a workspace resource listener that drops a
 * project's entry when an event names that project. The listener unregisters itself once the cache
 * is empty. Lookups across locations go local, then user, then projects in workspace order.
 */
package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class StorageManager
{
    public StorageManager(StorageLocationType type)
    {
        projectStorageMap = new HashMap();
        this.type = type;
    }

    public StorageLocationType getType()
    {
        return type;
    }

    public LocalStorageLocation getLocalStorage()
    {
        if (localStorage == null)
            localStorage = new LocalStorageLocation(this, getType());
        return localStorage;
    }

    public UserStorageLocation getUserStorage()
    {
        if (userStorage == null)
            userStorage = new UserStorageLocation(this, getType());
        return userStorage;
    }

    public ProjectStorageLocation getStorageFor(IProject project)
    {
        String projectName = project.getName();
        // Keyed by name, so a later project with the same name reuses the cached location, which
        // still refers to the IProject it was created with.
        ProjectStorageLocation location = (ProjectStorageLocation)projectStorageMap.get(projectName);
        if (location == null)
        {
            location = new ProjectStorageLocation(this, getType(), project);
            projectStorageMap.put(projectName, location);
            // Runs only when a new entry goes in, and ensureListener adds a listener only if none
            // is registered.
            ensureListener();
        }
        return location;
    }

    public ProjectStorageLocation[] getProjectLocations()
    {
        // Asking for every workspace project also creates and caches a location for each one.
        IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        int length = projects.length;
        ProjectStorageLocation locations[] = new ProjectStorageLocation[length];
        for (int i = 0; i < length; i++)
            locations[i] = getStorageFor(projects[i]);

        return locations;
    }

    public StorageLocation[] getStorageLocations()
    {
        ArrayList locationList = new ArrayList();
        locationList.add(getLocalStorage());
        locationList.add(getUserStorage());
        IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < projects.length; i++)
        {
            StorageLocation location = getStorageFor(projects[i]);
            locationList.add(location);
        }

        return (StorageLocation[])locationList.toArray(new StorageLocation[locationList.size()]);
    }

    public StoredItem getItemForData(Object data)
    {
        // The first match wins, searching local, then user, then each project; returns null if no
        // location represents the data.
        StoredItem item = getLocalStorage().getItemForData(data);
        if (item != null)
            return item;
        item = getUserStorage().getItemForData(data);
        if (item != null)
            return item;
        ProjectStorageLocation locations[] = getProjectLocations();
        for (int i = 0; i < locations.length; i++)
        {
            item = locations[i].getItemForData(data);
            if (item != null)
                return item;
        }

        return null;
    }

    public StorageLocation fromDesignator(String designator)
    {
        // Accepts "workspace", "user" or "project:" followed by a name; a null designator fails on
        // equals.
        if (designator.equals("workspace"))
            return getLocalStorage();
        if (designator.equals("user"))
            return getUserStorage();
        if (designator.startsWith("project:"))
        {
            String projectName = designator.substring("project:".length());
            IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
            IProject project = workspaceRoot.getProject(projectName);
            if (project.exists())
                return getStorageFor(project);
            // Retries with the name trimmed, so "project: Demo " finds project "Demo" when " Demo
            // " does not exist.
            project = workspaceRoot.getProject(projectName.trim());
            if (project.exists())
            {
                return getStorageFor(project);
            } else
            {
                String message = new StringBuffer("Invalid project specified for storage location: ").append(projectName).append("; reverting to default").toString();
                // Both failure paths throw IllegalArgumentException; no location is returned.
                throw new IllegalArgumentException(message);
            }
        } else
        {
            throw new IllegalArgumentException(new StringBuffer("Invalid storage location: ").append(designator).toString());
        }
    }

    private void ensureListener()
    {
        if (resourceChangeListener == null)
        {
            resourceChangeListener = new IResourceChangeListener() {

                public void resourceChanged(IResourceChangeEvent event)
                {
                    IResource resource = event.getResource();
                    if (resource instanceof IProject)
                    {
                        IProject project = (IProject)resource;
                        // Any event carrying a project drops that project's cached location, so
                        // the next request builds a fresh one that rediscovers its items.
                        projectStorageMap.remove(project.getName());
                        if (projectStorageMap.isEmpty())
                        {
                            // Unregistering when the cache empties keeps at most one listener
                            // registered; getStorageFor registers a new one when a location is
                            // next created.
                            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
                            resourceChangeListener = null;
                        }
                    }
                }


            };
            ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, 6);
        }
    }

    private StorageLocationType type;
    private LocalStorageLocation localStorage;
    private UserStorageLocation userStorage;
    private HashMap projectStorageMap;
    private IResourceChangeListener resourceChangeListener;




}
