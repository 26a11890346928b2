/*
 * Setting type that creates an XMLFileSettingDescriptor, which stores an XML file's primary
 * element, for each declared setting.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;

import org.eclipse.core.runtime.IConfigurationElement;

public class XMLFileSettingType extends FileSettingType
{
	public SettingDescriptor newDescriptor(SettingsCategory settings, IConfigurationElement extension)
	{
		return new XMLFileSettingDescriptor(this, settings, extension);
	}
}
