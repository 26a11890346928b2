/*
 * Setting type that creates a TextFileSettingDescriptor, which keeps a whole text file as XML
 * character data, for each declared setting.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.SettingDescriptor;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;

import org.eclipse.core.runtime.IConfigurationElement;

public class TextFileSettingType extends FileSettingType
{
	public SettingDescriptor newDescriptor(SettingsCategory settings, IConfigurationElement extension)
	{
		return new TextFileSettingDescriptor(this, settings, extension);
	}
}
