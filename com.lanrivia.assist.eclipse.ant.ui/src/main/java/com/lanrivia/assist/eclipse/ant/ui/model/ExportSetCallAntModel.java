/*
 * Holds the settings for calling another Ant build file. The file is kept as a directory plus a
 * name relative to it, alongside a target, an output name, an inheritAll flag and a list of Ant
 * Property objects. A workspace path or IFile is turned into that pair through the file's project
 * location. getFile maps the pair back through the workspace root and gives null when either part
 * is unset or the location has no workspace file. Properties are matched by exact name.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.jlib.util.JLibUtils;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Property;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ExportSetCallAntModel extends AbstractBuildAntModel
{
	private static final String DEFAULT_ANTFILE = "build.xml";
	public static final String PATH_TAG = "path";
	
	// name = "antfile";
	public static final String ANTFILE_TAG = "antfile";
	// name = "output";
	public static final String OUTPUT_TAG = "output";
	// name = "target";
	public static final String TARGET_TAG = "target";
	// name = "inheritAll";
	public static final String INHERIT_ALL_TAG = "inheritAll";
	public static final boolean INHERIT_ALL_DEFAULT = true;
	public static final String PROPERTY_TAG = "property";
	public static final String NAME_TAG = "name";
	public static final String VALUE_TAG = "value";
	
	private File dir = null;
	private String antFile = null;
	private String target = null;
	private String output = null;
	private boolean inheritAll = INHERIT_ALL_DEFAULT;
	private final Vector properties = new Vector();
	private Project newProject;
	
	public String getAntfile()
	{
		return antFile;
	}
	
	public void setAntfile(String s)
	{
		antFile = s;
	}
	
	public void setDir(File d)
	{
		dir = d;
	}
	
	public void setPath(String pathname)
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath path = ExportResourcesAntModel.decodePath(pathname);
		// An empty decoded path, from a null or empty string, leaves the current directory and
		// file name unchanged.
		if (path.isEmpty())
			return;
		
		IFile file = root.getFile(path);
		setFile(file);
	}
	
	public void setFile(IFile file)
	{
		if (file == null)
			return;
		
		IProject proj = file.getProject();
		if (proj == null)
			return;
		
		// For /proj/scripts/build.xml, dir becomes the project's file-system location and antFile
		// becomes scripts/build.xml, written with the platform's separators.
		dir = proj.getLocation().toFile();
		antFile = file.getProjectRelativePath().toOSString();
	}
	
	public IFile getFile()
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (antFile == null || dir == null)
			return null;
		
		return root.getFileForLocation(new Path(new File(dir, antFile).getPath()));
	}
	
	public String getPath()
	{
		IFile file = getFile();
		if (file == null)
			return null;
		return file.getFullPath().toString();
	}
	
	public void setOutput(String s)
	{
		output = s;
	}
	
	public String getOutput()
	{
		return output;
	}
	
	public void setTarget(String s)
	{
		target = s;
	}
	
	public String getTarget()
	{
		return target;
	}
	
	public void setInheritAll(boolean value)
	{
		inheritAll = value;
	}
	
	public boolean getInheritAll()
	{
		return inheritAll;
	}
	
	public String[] getPropertyNames()
	{
		String[] names = new String[properties.size()];
		for (int i = 0; i < names.length; i++)
		{
			Property eachProp = (Property)properties.get(i);
			names[i] = eachProp.getName();
		}
		return names;
	}
	
	public String getPropertyValue(String name)
	{
		// checkParameter rejects a null or empty name; the first property with that exact name
		// wins.
		JLibUtils.checkParameter("name", (name != null) && (name.length() > 0));
		
		for (int i = 0; i < properties.size(); i++)
		{
			Property eachProp = (Property)properties.get(i);
			if (eachProp.getName().equals(name))
				return eachProp.getValue();
		}
		return null;
	}
	
	/**
	 * Updates the named property, or adds it if not yet present.
	 */
	public void setPropertyValue(String name, String value)
	{
		JLibUtils.checkParameter("name", (name != null) && (name.length() > 0));
		JLibUtils.checkParameter("value", (value != null));
		
		for (int i = 0; i < properties.size(); i++)
		{
			Property eachProp = (Property)properties.get(i);
			if (eachProp.getName().equals(name))
			{
				eachProp.setValue(value);
				return;
			}
		}
		
		// Reached only when no property had the name, so names set through this method stay
		// unique.
		Property newProp = new Property();
		newProp.setName(name);
		newProp.setValue(value);
		properties.add(newProp);
	}
}
