package com.lanrivia.assist.eclipse.admin.storage;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Composite;

/**
 * A workspace resource based storage provider.
 */
public class ResourceStorageProvider extends StorageProvider {

//=========================================================================================
// Class Fields
//=========================================================================================

  /**
   * The maximum number of files paths per project to store in the cache.
   */
  private static final int MAX_RECENT_FILE_PATHS = 8;

  /**
   * The key used to save the most recent open project in the cache.
   */
  private static final String PROJECT_ID = "project";

//=======================================================================================
// StorageProvider
//=======================================================================================

  /**
   * Creates a panel for editing resource based storage locations.
   */
  @Override
  public StorageLocationPanel createLocationPanel(Composite parent, int style) {
    return new ResourceStorageLocationPanel(this, parent, style);
  }

  /**
   * Creates a new resource storage location.
   */
  public IStorageLocation newLocation(IFile resourceFile) {
    return new ResourceStorageLocation(this, resourceFile);
  }

  /**
   * Returns a list of all currently open projects names in the workspace.
   */
  public String[] getAllOpenProjectNames() {
    Collection names = new ArrayList();
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    for (int i = 0; i < projects.length; i++) {
      IProject proj = projects[i];
      // Closed projects are left out, and the order follows getProjects.
      if (proj.isOpen())
        names.add(proj.getName());
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * Returns the currently open project from the specified name.
   */
  public IProject getOpenProject(String name) {
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    for (int i = 0; i < projects.length; i++) {
      IProject proj = projects[i];
      // The name match is exact and case-sensitive. The first open match wins.
      if (proj.isOpen() && proj.getName().equals(name))
        return proj;
    }
    return null;
  }

  /**
   * Returns a list of recent selected project-relative paths for the specified project.
   */
  public String[] getRecentFilePaths(IProject proj) {
    // Each project has its own key, such as "paths.demo", so a renamed project starts with an
    // empty history. Unlike the file provider, the initpath is not tag-decoded.
    String[] paths = getManager().getUIValues(this, "paths." + proj.getName());
    if (paths.length == 0) {
      String initialPath = getExtension().getAttribute("initpath");
      if (initialPath != null && initialPath.length() > 0)
        paths = new String[] { new Path(initialPath).toString() };
    }
    return paths;
  }

  /**
   * Adds the specified project-relative file path to the list of recently used project-relative
   * file paths for the specified project. This path is added like the most recent value.
   */
  public void addRecentFilePath(IProject proj, String path) {
    // proj must not be null, since its name builds the key. Empty paths are ignored.
    if (path != null && path.length() > 0)
      getManager().prependToUIValues(this, "paths." + proj.getName(), path, MAX_RECENT_FILE_PATHS);
  }

  /**
   * Returns the project name that was last selected if there was one. Otherwise, <code>null</code>
   * is returned.
   */
  public String getRecentProjectName() {
    // This is one value shared by all projects. The panel uses it only if it matches an open
    // project.
    return getManager().getUIValue(this, PROJECT_ID);
  }

  /**
   * Sets the name of the most recently selected project.
   */
  public void setRecentProjectName(String projName) {
    getManager().setUIValue(this, PROJECT_ID, projName);
  }
}
