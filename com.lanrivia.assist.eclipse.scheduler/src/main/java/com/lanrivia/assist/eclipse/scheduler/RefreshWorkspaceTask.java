package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.JavaCore;

public class RefreshWorkspaceTask extends ScheduledTask {

    public static final String TASK_TYPE_NAME = "RefreshWorkspaceTask";

    /**
     * Refreshes the workspace. If any new projects are found, then they will
     * automatically be added as JavaProjects.  Any projects deleted by other
     * processes (CVS, etc.) will be cleaned up.
     */
    public void runScheduledTaskInUI(IProgressMonitor monitor) throws Exception {
        // First create any new projects
        Collection newProjectNames = getNewProjectNames();
        // 300 ticks per new project plus 1000 for the refresh, e.g. 2 new projects gives 1600.
        monitor.beginTask("Refresh workspace and scan for new projects...", newProjectNames.size() * 300 + 1000);
        for (Iterator iter = newProjectNames.iterator(); iter.hasNext();) {
            // Each creation gets 300 ticks, matching the 300 that createNewProject begins with.
            createNewJavaProject((String) iter.next(), new SubProgressMonitor(monitor, 300));
        }

        // Next refresh the workspace.
        // This will recognize files/folders deleted outside the IDE (for example by CVS).
        refreshWorkspace(new SubProgressMonitor(monitor, 1000));
        monitor.done();
    }


    /**
     * Returns the names of any new projects that have appeared on the disk,
     * but are not yet recognized in the workspace.
     */
    public static Collection getNewProjectNames() {
		// Names found on disk minus names already in the workspace, compared as exact strings.
		Collection allProjectNames = getAllProjectNames();
		Collection definedProjectNames = getDefinedProjectNames();
		Collection newProjectNames = new HashSet();
		for (Iterator iter = allProjectNames.iterator(); iter.hasNext();) {
			String projectName = (String) iter.next();
			if (!definedProjectNames.contains(projectName))
				newProjectNames.add(projectName);
		}
		return newProjectNames;
    }


    /**
     * Returns the names of any projects that can be found on the disk.
     */
    private static Collection getAllProjectNames() {
		// Union of the metadata scan and the workspace folder scan. The set drops names found by
		// both.
		Collection allProjectNames = new HashSet();

		// Find all the project names in the org.eclipse.core.resources plugin
		{
			File dir = CodeProCorePlugin.getMetadataDir();
			dir = new File(dir, ".plugins");
			dir = new File(dir, "org.eclipse.core.resources");
			dir = new File(dir, ".projects");
			File[] subDirs = dir.listFiles();
			// Without project metadata, the workspace folder is still scanned below.
			for (int i = 0; subDirs != null && i < subDirs.length; i++) {
				// If the folder has a .prj file, then it has project info and is a project.
				if (subDirs[i].isDirectory() && (new File(subDirs[i], ".prj")).exists()) {
					allProjectNames.add(subDirs[i].getName());
				}
			}
		}

		// Find all the project names in the workspace folder
		{
			File dir = CodeProCorePlugin.getWorkspaceDir();
			File[] subDirs = dir.listFiles();
			if (subDirs == null)
				return allProjectNames;
			for (int i = 0; i < subDirs.length; i++) {
				// If the folder has a .classpath file, then it is a java project.
				if (subDirs[i].isDirectory() && (new File(subDirs[i], ".classpath")).exists()) {
					allProjectNames.add(subDirs[i].getName());
				}
			}
		}

		return allProjectNames;
    }


    /**
     * Every project the workspace root knows, open or closed.
     */
    private static Collection getDefinedProjectNames() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] definedProjects = root.getProjects();
		Collection definedProjectNames = new HashSet();
		for (int i = 0; i < definedProjects.length; i++) {
			definedProjectNames.add(definedProjects[i].getName());
		}
		return definedProjectNames;
    }


    /**
     * Does a full refresh of the workspace to sync it with the
     * real disk contents.
     * @param monitor
     * @throws CoreException
     */
    public static void refreshWorkspace(IProgressMonitor monitor) throws CoreException {
		IResource workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		workspaceRoot.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    }


    /**
     * Creates a java project with the specified project name so the
     * project is recognized by the IDE.
     *
     * @param projectName name of the project to create
     * @param monitor progress monitor
     * @return true if the project was created
     * @throws CoreException
     */
    public static boolean createNewJavaProject(String projectName, IProgressMonitor monitor) throws CoreException {
    	// No per-project refresh here. runScheduledTaskInUI refreshes the whole workspace
    	// afterward.
    	return createNewProject(projectName, true, false, monitor);
    }

    /**
     * Returns false and changes nothing if the project already exists. Create and open take 100
     * ticks each, and each optional step takes another 100.
     */
    public static boolean createNewProject(String projectName, boolean makeJava, boolean shouldRefresh, IProgressMonitor monitor) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	        // Bail out if we were asked to create a project that's already in the workspace
		if (project.exists()) {
			return false;
		}

		if (makeJava) {
			monitor.beginTask("Create new java project '" + projectName + "'", 300);
		}
		else {
			monitor.beginTask("Create new project '" + projectName + "'", 300);
		}

		// Create the project, and open it
		project.create(new SubProgressMonitor(monitor, 100));
		project.open(new SubProgressMonitor(monitor, 100));
		if (makeJava) {
			// Configure the project description as a java project
			IProjectDescription description = project.getDescription();
			// Adds the Java nature to the existing nature list. It must follow open because a
			// closed project's description cannot be read.
			String[] oldNatures = description.getNatureIds();
			if (!Arrays.asList(oldNatures).contains(JavaCore.NATURE_ID)) {
				String[] newNatures = new String[oldNatures.length + 1];
				System.arraycopy(oldNatures, 0, newNatures, 0, oldNatures.length);
				newNatures[oldNatures.length] = JavaCore.NATURE_ID;
				description.setNatureIds(newNatures);
			}
			project.setDescription(description, new SubProgressMonitor(monitor, 100));
		}
		if (shouldRefresh) {
			// Refresh it
			project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 100));
		}
		monitor.done();
		return true;
    }
}
