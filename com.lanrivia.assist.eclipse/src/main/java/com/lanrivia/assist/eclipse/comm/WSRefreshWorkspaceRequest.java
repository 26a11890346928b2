/*
 * Refreshes the entire workspace by handing the request's progress monitor to
 * RefreshWorkspaceTask. A success response follows only when that call returns normally; a
 * CoreException is logged by the base class and reported as an error.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.scheduler.RefreshWorkspaceTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WSRefreshWorkspaceRequest extends WSRequest {

    
    //=================================================================================================================================
    // instance members
    //=================================================================================================================================
    
    
    public CommData executeRequest(IProgressMonitor monitor) throws CoreException {
        RefreshWorkspaceTask.refreshWorkspace(monitor);
        return newSuccessResponse();
    }

}
