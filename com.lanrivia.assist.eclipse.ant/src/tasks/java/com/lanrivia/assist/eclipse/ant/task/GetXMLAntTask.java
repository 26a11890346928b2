package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import org.apache.tools.ant.BuildException;

/**
 * Task to get an value from an XML file
 */
public class GetXMLAntTask extends XMLAntTask 
{
	private String _name;
	private String _defaultValue;
	private String _property;
	
	/**
	 * Set a attribute with the name of the value to get
	 * 
	 * @param name					The name of an element to lookup
	 */
	public void setName(String name) 
	{
		_name = name;
	}
	
	/**
	 * Set a attribute with the default value
	 * 
	 * @param defaultValue		A default value
	 */
	public void setDefaultValue(String defaultValue) 
	{
		_defaultValue = defaultValue;
	}
	
	/**
	 * Set a attribute with the property name
	 * 
	 * @param property				The name of the property to set to the value found in the XML file
	 */
	public void setProperty(String property) 
	{
		_property = property;
	}
	
	protected void logOperation()
	{
		logOperation (getFile());
		logAttribute ("file", getFile());
		logAttribute ("name", _name);
		logAttribute ("defaultValue", _defaultValue);
		logAttribute ("property", _property);
	}

	/**
	 * Validate that the operation may be performed
	 * 
	 * @throws BuildException		If the property or name is not defined
	 */
	protected void validateOperation()
		throws BuildException 
	{
		// Both property and name are required. An empty string counts as missing.
		if (_property == null || _property.length() == 0)
			throw new BuildException ("property not specified");
		if (_name == null || _name.length() == 0)
			throw new BuildException ("name not specified");
	}

	/**
	 * Execute the task
	 * 
	 * @throws BuildException		On error
	 */
	protected void executeOperation()
		throws BuildException 
	{
		XMLDocument doc = readFile();
		XMLElement elem = doc.getPrimaryElement();
		if (elem == null)
			throw new BuildException ("primary element not found");
		// The default value is passed to the lookup, so a null result fails the build rather than
		// leaving the property unset.
		String value = elem.getValue(_name, _defaultValue);
		if (value == null)
			throw new BuildException ("value for " + _name + " not found");
		logAttribute ("value found", value);
		// The property is set only after a value has been found.
		getProject().setProperty(_property, value);
  	}
}
