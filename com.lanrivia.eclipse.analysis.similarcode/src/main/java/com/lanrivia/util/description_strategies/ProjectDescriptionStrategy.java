/*
 * Recognizes workspace projects, either an IProject itself or an adaptable object that adapts to
 * IProject, and describes them as "project" followed by the project's name. The formatting methods
 * cast to IProject, so they expect the values that match returns.
 */
package com.lanrivia.util.description_strategies;

import com.lanrivia.util.NameUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

public class ProjectDescriptionStrategy extends DescriptionStrategy {

    public String formatSingle(Object object) {
        return "project " + formatPure((IProject) object); 
    }

    public String formatPure(Object object) {
        IProject project = (IProject) object;
        return project.getName(); 
    }

    public String formatCommonName(Object[] objects) {
        return "projects"; 
    }

    public String formatCommonDescription(Object[] objects) {
        // Example: two objects give "2 projects", and one gives "1 project".
        return NameUtils.formatNumeral(objects.length, "project", "projects"); 
    }

    /**
     * Class object for IProject, looked up by name on first use and then cached for all instances.
     */
    static Class iProjectClass;

    public Object match(Object object) {
        if (object instanceof IProject)
            return object;
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            Class adapterClass = iProjectClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.core.resources.IProject"); 
                } catch (ClassNotFoundException e) {
                    // Turns the checked lookup failure into an error, since match declares no
                    // checked exceptions.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iProjectClass = adapterClass;
            }
            // Objects without an IProject adapter fall through to a null result.
            IProject project = (IProject) adaptable.getAdapter(adapterClass);
            if (project != null)
                return project;
        }
        return null;
    }

}
