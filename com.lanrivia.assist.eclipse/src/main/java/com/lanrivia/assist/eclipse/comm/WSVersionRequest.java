/*
 * Reports the workspace location and product identity: its ID, short and full names, and version
 * string. It skips the workspace-path check and, by default, the progress dialog. So any caller
 * gets a reply, including one that does not yet know which path to send in later requests.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.common.core.Products;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class WSVersionRequest extends WSRequest {

    
    //=================================================================================================================================
    // instance members
    //=================================================================================================================================
    
    
    protected void checkWorkspacePath() throws RequestException {
    	//always succeed
    }
    
    
    /**
     * No dialog unless the request sets "showProgress" to true.
     */
    protected boolean getShowProgressDefault() {
    	return false;
    }
    
    
    public CommData executeRequest(IProgressMonitor monitor) {
        CommData data = newSuccessResponse();
        // Sent in its original case; the other requests' checkWorkspacePath lowercases both sides
        // before comparing.
        data.setValue("workspacePath",     ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
        data.setValue("ideID",             CodeProCorePlugin.getIDEIdentifier());
        data.setValue("productShortName",  CodeProCorePlugin.getProductGenericName());
        data.setValue("productFullName",   Products.CODEPRO_STUDIO.getName());
        data.setValue("productID",         CodeProCorePlugin.getProductIdentifier());
        data.setValue("productVersion",    CodeProCorePlugin.getProductVersionString());
        return data;
    }

}
