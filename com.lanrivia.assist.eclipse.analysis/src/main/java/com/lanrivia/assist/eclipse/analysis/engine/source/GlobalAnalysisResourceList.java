/*
 * Gathers the resources of each open workspace project into one new list, walking every project
 * with a ResourceGatherer. Closed projects are skipped, and a project whose walk fails is logged
 * without stopping the rest.
 */
package com.lanrivia.assist.eclipse.analysis.engine.source;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Supplies every resource of every open project in the workspace.
 */
public class GlobalAnalysisResourceList implements AnalysisResourceList {

    public List getResources() {
        ArrayList resources = new ArrayList();
        // The single gatherer appends to the same list for every project, so the result holds the
        // resources of the projects in workspace order.
        SelectionBasedAnalysisResourceList.ResourceGatherer gatherer =
            new SelectionBasedAnalysisResourceList.ResourceGatherer(resources);
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < projects.length; i++) {
            if (projects[i].isOpen()) {
                try {
                    projects[i].accept(gatherer, IResource.NONE);
                } catch (CoreException exception) {
                    // Only this project's walk is abandoned; the loop goes on, so the list can be
                    // partial.
                    Logger.log(exception);
                }
            }
        }
        return resources;
    }
}
