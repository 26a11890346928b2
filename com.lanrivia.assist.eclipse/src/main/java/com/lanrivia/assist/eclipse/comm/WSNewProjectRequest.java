/*
 * Creates a Java project named by the required "projectName" value. A false result from
 * createNewJavaProject is reported back as an error response saying the name already exists.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.scheduler.RefreshWorkspaceTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a new Java project. Issued by VA Assist.
 */
public class WSNewProjectRequest extends WSRequest {

  // ========================================================================
  // public methods

  public CommData executeRequest(IProgressMonitor monitor) throws CoreException, RequestException {

    // get project information
    String projectName = getValue("projectName", true);

    if (RefreshWorkspaceTask.createNewJavaProject(projectName, monitor)) {
      return newSuccessResponse();
    } else {
      return newErrorResponse("Project named '" + projectName + "' already exists.");
    }
  }
}
