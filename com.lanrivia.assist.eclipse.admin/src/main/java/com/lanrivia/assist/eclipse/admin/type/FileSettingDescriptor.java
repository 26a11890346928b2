/*
 * Base for settings whose value is a file under the plugin's state location. The constructor
 * resolves that file once, from the extension's "path" attribute or else the setting identifier.
 * Loading asks the subclass to write the file from an XML element. If no value is written and
 * merge is off, an existing file is deleted so that the absent value takes effect. Saving wraps
 * the subclass's output in an element named by getTag that carries an "id" attribute.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class FileSettingDescriptor extends SettingDescriptor
{
	private final File			_file;
	
	public FileSettingDescriptor(FileSettingType type, SettingsCategory category, IConfigurationElement extension)
	{
		super(type.getDescriptor(), category, extension);
	
		String	path	= extension.getAttribute("path");
		// An empty attribute falls back as well, so a setting with id "foo" and no path maps to
		// <state location>/foo.
		if (path == null || path.length() == 0)
		{
			path	= getIdentifier();
		}
		IPath	stateLocation	= category.getPluginSettings().getStateLocation(false);
		_file					= stateLocation.append(path).toFile();
	}
		
	public File getFile()
	{
		return _file;
	}
	
	public IStatus loadValue(XMLElement element, boolean deepUncategorized)
		throws Exception
	{
		boolean	valueSet	= false;
		if (element != null)
		{
			valueSet	= loadValueFromElement(element);
		}

		if (!valueSet)
		{
			File	file	= getFile();
			// With merge on, an existing file is kept when the import carries no value for it.
			if (!getMerge() && file.exists())
			{
				if (!file.delete())
				{
					return new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.admin", 0, "Failed to delete file: " + file.getPath(), null);
				}
			}
		}
		
		return STATUS_OK;
	}
	
	protected abstract boolean loadValueFromElement(XMLElement element)
		throws Exception;
		
	public IStatus saveValue(XMLElement parentElement, boolean justModified)
		throws Exception
	{
		XMLElement	element	= new XMLElement(getTag());
		element.setValue("id", getIdentifier());

		saveValueToElement(element);
		
		// When only modified values are exported, an element to which the subclass added no
		// children is left out.
		if (!justModified || element.getChildren().length > 0)
		{
			parentElement.addChild(element);
		}

		return STATUS_OK;
	}
	
	protected abstract void saveValueToElement(XMLElement element)
		throws Exception;
	
	protected abstract String getTag();
}
