package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.core.admin.ISettingsConstants;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Superclass of all extendable setting types.
 */
public abstract class SettingType extends JLibUtils implements ISettingsConstants
{
	/**
	 * Null until setDescriptor is called.
	 */
	private SettingTypeDescriptor _descriptor;

	public SettingTypeDescriptor getDescriptor()
	{
		return _descriptor;
	}

	/**
	 * Called once by SettingTypeDescriptor.getType, right after the type is created. A null
	 * argument or a second call fails the checks.
	 */
	void setDescriptor(SettingTypeDescriptor descriptor)
	{
		checkParameter("descriptor", descriptor != null);
		checkState("descriptor already set", _descriptor == null);

		_descriptor = descriptor;
	}

	/**
	 * Creates a setting descriptor object from an extension point element.
	 */
	public abstract SettingDescriptor newDescriptor(SettingsCategory category, IConfigurationElement descriptor);
}
