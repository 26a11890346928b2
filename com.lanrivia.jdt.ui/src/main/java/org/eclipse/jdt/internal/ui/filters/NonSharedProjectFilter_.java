/*
 * Hides open projects that have no repository provider, and keeps every other element in the
 * viewer. select passes a project, or a Java project's underlying IProject, to isSharedProject.
 * isSharedProject keeps closed projects and hands open ones to isShared. Elements that are not
 * projects are always kept.
 */
package org.eclipse.jdt.internal.ui.filters;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.internal.core.TeamPlugin;

public class NonSharedProjectFilter_ extends ViewerFilter {
    /**
     * The key is looked up first as a session property and then as a persistent property. A
     * non-null value under either one marks the project as shared.
     */
    private static final QualifiedName PROVIDER_PROP_KEY = new QualifiedName("org.eclipse.team.core", "repository");

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parent, Object element) {
		if (element instanceof IProject) {
			return isSharedProject((IProject)element);
		} else if (element instanceof IJavaProject) {
			return isSharedProject(((IJavaProject)element).getProject());
		} 			
		return true;
	}
	
	private boolean isSharedProject(final IProject project) {
		if (project.isAccessible()) {
			// closed projects are always shown
			return isShared(project);
		} 
		return true;
	}
	
    public static boolean isShared(IProject project) {
        if (!project.isAccessible()) return false;
        try {
                if (lookupProviderProp(project) != null) return true;
                if (project.getPersistentProperty(PROVIDER_PROP_KEY) != null) return true;
        } catch (CoreException e) {
                // A failed property read is written to the Team plugin log, and the project is
                // then treated as unshared.
                TeamPlugin.getPlugin().getLog().log(e.getStatus());
        }
        return false;
 }
 private static RepositoryProvider lookupProviderProp(IProject project) throws CoreException {
        return (RepositoryProvider) project.getSessionProperty(PROVIDER_PROP_KEY);
 }
}
