/*
 * Base for requests that act on the workspace: a subclass implements executeRequest, and a caller
 * sets the request data, then calls execute(). That runs synchronously on the UI thread, checks
 * the workspace path and runs executeRequest either inside a cancelable progress dialog or with a
 * null monitor. The response lands in _responseData. Each exception is turned into an error
 * response named after the request's tag, and only unexpected ones are logged.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Base class for requests into the workspace
 */

public abstract class WSRequest extends JLibUtils implements CommConstants {
    
    
    //=================================================================================================================================
    // general helpful methods
    //=================================================================================================================================
    
    private CommData _requestData;
    /**
     * Written inside the runnable and read after syncExec returns, since an anonymous class cannot
     * return a value.
     */
    CommData _responseData;
    

    public CommData getRequestData() { 
    	return _requestData; 
    }
    
    
    public void setRequestData(CommData requestData) { 
    	_requestData = requestData; 
    }
    
    
    protected boolean getShowProgress() {
    	// "showProgress" in the request overrides the per-class default, which subclasses set by
    	// overriding getShowProgressDefault.
    	return getRequestData().getBooleanValue("showProgress", getShowProgressDefault());
    }
    
    
    protected boolean getShowProgressDefault() {
    	return true;
    }
    
    
    protected String getValue(String name, boolean required) throws RequestException {
        String value = getRequestData().getValue(name);
        // Null and empty count alike as missing, but only for required values; optional ones come
        // back as they are, possibly null or empty.
        if (required && (value == null || value.length() == 0)) {
            throw new RequestException("'" + name +"' is not specified");
        }
        return value;
    }
    
    
    protected void checkWorkspacePath() throws RequestException {
    	//make sure this request was routed to the correct workspace
    	IPath currentPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        // Both sides are lowercased, so paths that differ only in letter case are treated as the
        // same workspace.
        currentPath = new Path(currentPath.toString().toLowerCase());
    	IPath specifiedPath = new Path(getValue("workspacePath", true).toLowerCase());
    	if (!currentPath.equals(specifiedPath)) {
    		throw new RequestException("Current workspace path '" + currentPath
    				+ "' does not match specified path '" + specifiedPath + "'", -9);
    	}
    }
    
    
    protected IProject getExistingProject(String projectName) throws RequestException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (project != null && project.exists()) {
            return project;
        }
        throw new RequestException("Project named '" + projectName + "' does not exist");
    }
    
    
    //=================================================================================================================================
    // main execution point
    //=================================================================================================================================
    
    
    /**
     * Runs the request on the UI thread and returns its response
     */
    
    public CommData execute() {
        // syncExec blocks the caller until the runnable finishes, so _responseData is set before
        // it is read below.
        CodeProUI.getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                	checkWorkspacePath();
        			if (getShowProgress()) {
        				// fork and cancelable are both true; any failure of the dialog run itself
        				// falls into the Throwable catch.
        				new ProgressMonitorDialog(CodeProUI.getShell()).run(true, true, new WorkspaceModifyOperation() {
                            public void execute(IProgressMonitor monitor) {
                            	_responseData = WSRequest.this.execute(monitor);
                            }
                        });
        			} else {
		            	IProgressMonitor monitor = new NullProgressMonitor();
		            	_responseData = WSRequest.this.execute(monitor);
        			}
                } catch (RequestException ex) {
                    // Expected failures, including the workspace check, keep their error code
                    // and are not logged.
                    _responseData = newErrorResponse(ex.getMessage(), ex.getErrorCode());
                } catch (Throwable ex) {
                    // Anything else thrown here is logged and reported through its toString().
                    Logger.log("unexpected exception during " + getRequestData().getTag(), ex);
                    _responseData = newErrorResponse(ex);
                }
            }
        });
        return _responseData;
    }
    
    
    protected CommData execute(IProgressMonitor monitor) {
        try {
        	_responseData = executeRequest(monitor);
        	// A subclass returning null is reported through the Throwable catch, so it is logged
        	// and answered with the exception's toString.
        	if (_responseData == null) {
        		throw new RuntimeException("undefined response");
        	}
        } catch (InterruptedException e) {
        	// A cancel carries only a message and no error code.
        	_responseData = newErrorResponse("Operation canceled by user");
        } catch (RequestException ex) {
        	_responseData = newErrorResponse(ex.getMessage(), ex.getErrorCode());
        } catch (Throwable ex) {
            Logger.log("unexpected exception during " + getRequestData().getTag(), ex);
        	_responseData = newErrorResponse(ex);
        }
        return _responseData;
    }
    
    
    protected abstract CommData executeRequest(IProgressMonitor monitor) throws Exception;
    
    
    //=================================================================================================================================
    // packet creation methods
    //=================================================================================================================================
    
    protected CommData newResponse() {
        // The response tag is the request tag plus "Response", so a request tagged "run" answers
        // with "runResponse".
        return new CommData(getRequestData().getTag() + "Response");
    }
    
    
    protected CommData newSuccessResponse() {
        // A success response is a bare tagged packet; the absence of "errorMessage" marks success.
        return newResponse();
    }
    
    
    protected CommData newErrorResponse(String errorMessage) {
        CommData responseData = newResponse();
        responseData.setValue("errorMessage", errorMessage);
        return responseData;
    }
    
    
    protected CommData newErrorResponse(String errorMessage, int errorCode) {
        CommData responseData = newErrorResponse(errorMessage);
        // Code 0 means none, so no "errorCode" value is written.
        if (errorCode != 0) {
            responseData.setValue("errorCode", Integer.toString(errorCode));
        }
        return responseData;
    }
    
    
    protected CommData newErrorResponse(Throwable exception) {
        // toString gives the exception's class name followed by its message, if any.
        return newErrorResponse(exception.toString());
    }
    
    
}
