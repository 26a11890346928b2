/*
 * Gathers the workspace root location, each project's location and each JDT classpath variable's
 * value into a static name-to-path map when an instance is constructed. executeOperation then
 * copies every entry into the Ant project as a property, in key order. The workspace root appears
 * under two names, eclipse.workspace.root and workspace.
 */
package com.lanrivia.assist.eclipse.ant.task;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;

public class InitEclipsePropertiesAntTask extends AbstractBuildAntTask 
{
	public InitEclipsePropertiesAntTask() 
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The map outlives instances, so clearing it first drops entries for projects or variables
		// that no longer exist.
		_variables.clear();
		
		_variables.put ("eclipse.workspace.root", root.getLocation().toString());
		_variables.put ("workspace", root.getLocation().toString());
		
		IProject [] projects = root.getProjects();
		for (int i = 0; i < projects.length; i ++) 
		{
			IProject eachProj = projects[i];
			String name = "eclipse.project." + eachProj.getName() + ".root";
			IPath path = eachProj.getLocation();
			// A project whose location is null gets no property at all.
			if (path != null) 
			{
				_variables.put (name, path.toString());
			}
		}
		
		String [] names = JavaCore.getClasspathVariableNames();
		for (int i = 0; i < names.length; i ++) 
		{
			String eachName = names[i];
			String name = "eclipse.classpath.variable." + eachName;
			IPath path = JavaCore.getClasspathVariable(eachName);
			if (path != null) 
			{
				_variables.put (name, path.toString());
			}
		}
	}
	
	/**
	 * Compares map entries by their String keys. For example, eclipse.classpath.variable.X sorts
	 * before eclipse.project.Y.root, which sorts before workspace.
	 */
	private static final Comparator MAP_COMPARATOR = new Comparator()
	{
		public int compare(Object o1, Object o2) 
		{
			return ((String)((Map.Entry)o1).getKey()).compareTo ((String)((Map.Entry)o2).getKey());
		}
	};
	/**
	 * The map is static and shared by all instances. Each constructor call clears it and fills it
	 * again from the current workspace.
	 */
	private static final Map _variables = new HashMap();
	
	protected void executeOperation() 
		throws BuildException 
	{
		log (getTaskName(), Project.MSG_VERBOSE);
		Project proj = getProject();
		
		// order the variables so they will be set in the same relative order each run
		Collection sorted = new TreeSet (MAP_COMPARATOR);
		// The TreeSet holds a sorted copy of the entries, because the HashMap's own iteration
		// order is unspecified.
		sorted.addAll (_variables.entrySet());
		Iterator iter = sorted.iterator();
		while (iter.hasNext())
		{
			Map.Entry each = (Map.Entry)iter.next();
			logAttribute (((String)each.getKey()), ((String)each.getValue()));
			proj.setProperty (((String)each.getKey()), ((String)each.getValue()));
		}
	}
}
