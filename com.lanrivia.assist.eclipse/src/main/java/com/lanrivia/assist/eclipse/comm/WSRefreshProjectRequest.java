/*
 * Refreshes a whole named project, to unlimited depth, from the local file system. A missing or
 * empty "projectName", or a project that does not exist, ends in a RequestException, which the
 * base class turns into an error response.
 */
package com.lanrivia.assist.eclipse.comm;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WSRefreshProjectRequest extends WSRequest {

    
    //=================================================================================================================================
    // instance members
    //=================================================================================================================================
    
    
    public CommData executeRequest(IProgressMonitor monitor) throws CoreException, RequestException {
        String projectName = getValue("projectName", true);
        IProject project = getExistingProject(projectName);
        
        project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        return newSuccessResponse();
    }

}
