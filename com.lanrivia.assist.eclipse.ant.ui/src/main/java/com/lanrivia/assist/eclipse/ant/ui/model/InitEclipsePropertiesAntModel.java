/*
 * Collects Eclipse workspace locations and Java classpath variables into a name-to-path map for
 * lookup by name. The workspace root location is stored as "eclipse.workspace.root" and
 * "workspace", and a project "core" located at "/ws/core" becomes "eclipse.project.core.root" =
 * "/ws/core". Each classpath variable X becomes "eclipse.classpath.variable.X". The map is static,
 * so all instances share it; each constructor re-puts entries from the current workspace and never
 * removes any.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;

public class InitEclipsePropertiesAntModel extends AbstractBuildAntModel {
    public InitEclipsePropertiesAntModel() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        _variables.put("eclipse.workspace.root", root.getLocation().toString());
        _variables.put("workspace", root.getLocation().toString());

        IProject[] projects = root.getProjects();
        for (int i = 0; i < projects.length; i++) {
            IProject eachProj = projects[i];
            String name = new StringBuffer("eclipse.project.")
                    .append(eachProj.getName()).append(".root").toString();
            IPath path = eachProj.getLocation();
            // Projects with no location are left out, so isDefined returns false for their names.
            if (path != null) {
                _variables.put(name, path.toString());
            }
        }

        // Classpath variables with no bound path are likewise skipped.
        String[] names = JavaCore.getClasspathVariableNames();
        for (int i = 0; i < names.length; i++) {
            String eachName = names[i];
            String name = new StringBuffer("eclipse.classpath.variable.")
                    .append(eachName).toString();
            IPath path = JavaCore.getClasspathVariable(eachName);
            if (path != null) {
                _variables.put(name, path.toString());
            }
        }
    }

    private static final Comparator MAP_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ((String) ((Map.Entry) o1).getKey()).compareTo(
                    ((String) ((Map.Entry) o2).getKey()));
        }
    };

    /**Map<String,String> */
    private static final Map _variables = new HashMap();

    /**
     * Returns a read-only view backed by the shared map, so names added by later constructions
     * also show up in it.
     */
    public Set getNames() {
        return Collections.unmodifiableSet(_variables.keySet());
    }

    public boolean isDefined(String name) {
        return _variables.containsKey(name);
    }

    /**
     * Returns the mapped path. An undefined name throws IllegalArgumentException, while a name
     * that is present but mapped to null would return null.
     */
    public String getValue(String name) {
        String value = (String) _variables.get(name);
        if (value == null && !isDefined(name)) {
            throw new IllegalArgumentException(new StringBuffer(
                "Undefined name: ").append(name).toString());
        }
        return value;
    }
}
