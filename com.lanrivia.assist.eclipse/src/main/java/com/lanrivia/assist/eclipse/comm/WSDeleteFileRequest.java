/*
 * Handles an incoming delete request. It resolves "path" against the named project, or against the
 * workspace root when no project is given. An existing file is deleted. Otherwise the parent
 * folder is refreshed one level deep, so the workspace matches the disk. In both cases a success
 * response is returned.
 */
package com.lanrivia.assist.eclipse.comm;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class WSDeleteFileRequest extends WSRequest {

  // ========================================================================
  // public methods

  public CommData executeRequest(IProgressMonitor monitor) throws CoreException, RequestException {

    // get file information
    String filePath = getValue("path", true);
    // A null projectName means the path is relative to the workspace root.
    String projectName = getValue("projectName", false);

    IFile file;
    if (projectName != null) {
      // An empty name produces an error response instead of an exception.
      if (projectName.length() == 0) {
        return newErrorResponse("projectName is not valid");
      }
      IProject project = getExistingProject(projectName);

      file = project.getFile(new Path(filePath));
    } else {
      file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(filePath));
    }
    if (file == null) {
      return newErrorResponse("Resource handle for '" + filePath + "' cannot be created.");
    }

    // The delete call passes false for force and false for keep-history.
    if (file.exists()) {
      // delete file with no history
      file.delete(false, false, monitor);
    } else {
      // refresh folder containing the file
      IContainer folder = file.getParent();
      // A file that is already gone from the workspace view still gets its folder resynced with
      // the file system.
      folder.refreshLocal(IResource.DEPTH_ONE, monitor);
    }

    return newSuccessResponse();
  }
}
