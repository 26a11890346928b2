/*
 * Answers any request with no specific handler with an error response that names the unrecognized
 * tag.
 */
package com.lanrivia.assist.eclipse.comm;

import org.eclipse.core.runtime.IProgressMonitor;

public class WSUnknownRequest extends WSRequest {

    
    //=================================================================================================================================
    // instance members
    //=================================================================================================================================
    
    
    public CommData executeRequest(IProgressMonitor monitor) {
        // The error is returned rather than thrown, so it carries no error code and is not logged.
        return newErrorResponse("Unknown Request: " + getRequestData().getTag());
    }

}
