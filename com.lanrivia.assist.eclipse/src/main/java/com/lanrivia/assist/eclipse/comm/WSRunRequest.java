/*
 * Launches a Java type in a project through JavaProgramTask, in debug mode unless the request says
 * otherwise. Missing or empty "projectName" or "typeName" ends in a RequestException before
 * anything is launched.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.scheduler.JavaProgramTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WSRunRequest extends WSRequest {

    
    //=================================================================================================================================
    // instance members
    //=================================================================================================================================
    
    
    public CommData executeRequest(IProgressMonitor monitor) throws CoreException, RequestException {
        String projectName = getValue("projectName", true);
        String typeName = getValue("typeName", true);
        // When "debug" is absent, the launch defaults to debug mode.
        boolean debug = getRequestData().getBooleanValue("debug", true);

        JavaProgramTask.launch(projectName, typeName, debug, monitor);
        return newSuccessResponse();
    }

}
