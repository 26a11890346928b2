/*
 * Extends the Eclipse property setup with two optional nested maps. It sets the Eclipse properties
 * first, then the ExportParameters as defaults that never replace an existing property, then the
 * ExportProperties, which always replace one. Each nested element may appear only once. A null
 * value raises BuildException, except for a default whose property is already set.
 */
package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.ant.data.ExportParameters;
import com.lanrivia.assist.eclipse.ant.data.ExportProperties;

import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class InitExportPropertiesAntTask extends InitEclipsePropertiesAntTask 
{
	private ExportParameters _parameters;
	private ExportProperties _properties;
	
	/**
	 * The implicit parent constructor rebuilds the shared Eclipse variable map.
	 */
	public InitExportPropertiesAntTask() 
	{
	}
	
	/**
	 * Sets the parameters
	 * 
	 * @param params	The export parameters
	 */
	public void addExportParameters (ExportParameters params) 
	{
		if (_parameters != null) throw new BuildException ("Cannot have multiple <ExportParameters> definitions");
		_parameters = params;
	}
	
	/**
	 * Sets the properties
	 * 
	 * @param props	The export properties
	 */
	public void addExportProperties (ExportProperties props) 
	{
		if (_properties != null) throw new BuildException ("Cannot have multiple <ExportProperties> definitions");
		_properties = props;
	}
	
	protected void executeOperation() 
		throws BuildException 
	{
		// The Eclipse properties are set first, so the checks for existing parameters already see
		// them.
		super.executeOperation();
		
		if (_parameters != null) 
		{
			log ("Parameters", Project.MSG_VERBOSE);
			// Parameters are defaults, so any property that is already defined keeps its value.
			copyInto (_parameters.getNameValueMap(), false);
		}
		
		if (_properties != null) 
		{
			log ("Properties", Project.MSG_VERBOSE);
			// Properties run after parameters, so if both define x=a and x=b, x ends as b.
			copyInto (_properties.getNameValueMap(), true);
		}
	}

	public void copyInto(Map nameValueMap, boolean overwrite)
	{
		Project project = getProject();
		Iterator iter = nameValueMap.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry entry = (Map.Entry)iter.next();
			String name = (String)entry.getKey();
			String value = (String)entry.getValue();
			
			if (overwrite)
			{
				// In overwrite mode a null value is always an error.
				if (value == null) throw new BuildException ("Missing value for property: " + name);
			}
			else 
			{
				String existingValue = project.getProperty (name);
				if (existingValue != null) 
				{
					project.log ("    " + name + "=\"" + existingValue + "\" [existing]", Project.MSG_VERBOSE);
					continue;
				}
				// A null default is rejected only when no property of that name already exists.
				if (value == null) throw new BuildException ("Caller must define value for property: " + name);
			}
			
			project.log ("    ${" + name + "} = \"" + value + "\"", Project.MSG_VERBOSE);
			project.setProperty (name, value);
		}
	}
}
