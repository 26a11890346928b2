/*
 * Refreshes one resource and everything below it from the local file system. Given both "path" and
 * a non-empty "projectName", the path is resolved inside that project. Without "projectName", the
 * path is resolved from the workspace root as a file.
 */
package com.lanrivia.assist.eclipse.comm;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class WSRefreshFileRequest extends WSRequest {

    
    //=================================================================================================================================
    // instance members
    //=================================================================================================================================
    
    
    public CommData executeRequest(IProgressMonitor monitor) throws CoreException, RequestException {
        String path = getValue("path", true);
        String projectName = getValue("projectName", false);
        
        IResource resource;
        // Absent and empty are different cases: null selects the workspace-root branch, while an
        // empty name is rejected.
        if (projectName != null) {
            // get the resource relative to the project
            if (projectName.length() == 0) {
                return newErrorResponse("projectName is not valid");
            }
            IProject project = getExistingProject(projectName);
            // With projectName "p" and path "src/A.java", this finds p/src/A.java; an unknown
            // project already threw a RequestException in getExistingProject.
            resource = project.findMember(new Path(path));
            if (resource == null || !resource.exists()) {
                return newErrorResponse("Resource '" + path + "' does not exist in project '" + project.getName() + "'");
            }
        } else {
            // Here the path must name the project itself, as in "p/src/A.java".
            resource = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
            if (resource == null || !resource.exists()) {
                return newErrorResponse("Resource '" + path + "' does not exist.");
            }
        }
        
        resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        return newSuccessResponse();
    }

}
