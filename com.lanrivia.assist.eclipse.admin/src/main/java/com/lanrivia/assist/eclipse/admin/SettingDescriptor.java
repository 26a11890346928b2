/*
 * Leaf node of the settings tree: one setting built from an extension element, tied to its
 * category and setting type, with no children of its own. Subclasses supply loadValue and
 * saveValue. The nested Wrapper drives those calls during import and export. It skips optional
 * settings when they are excluded, and brackets each call with the optional import/export
 * listener. Any exception thrown becomes an error status, so a failing setting reports an error
 * instead of propagating.
 */
package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Superclass representing settings descriptors.
 */
public abstract class SettingDescriptor extends SettingsObject
{
	private final SettingsCategory	_category;
	private final SettingTypeDescriptor	_type;
	private final boolean _merge;

	/**
	 * Creates a setting descriptor from a configuration extension. This
	 * constructor is called for settings in the plugin descriptor.
	 */
	protected SettingDescriptor(SettingTypeDescriptor type, SettingsCategory category, IConfigurationElement extension)
	{
		super(extension);

		JLibUtils.checkParameter("type", type != null);
		JLibUtils.checkParameter("category", category != null);

		_type = type;
		_category = category;
		// True only for the exact string "true"; an absent attribute or "TRUE" gives false.
		_merge = "true".equals(extension.getAttribute("merge"));
	}

	int getKind()
	{
		return SETTING_KIND;
	}

	public SettingsCategory getCategory()
	{
		return _category;
	}

    public SettingTypeDescriptor getTypeDescriptor()
    {
        return _type;
    }
	
	public boolean getMerge()
	{
		return _merge;
	}

	public ISettingsObject getChild(String identifier)
	{
		return null;
	}

	public ISettingsObject[] getChildren()
	{
		return NO_CHILDREN;
	}

	/**
	 * Answers the category containing this setting.
	 */
	public ISettingsObject getParent()
	{
		return getCategory();
	}

	/**
	 * Creates an instance of the import/export listener for this setting. Answers {@code null}
	 * if one is not defined or its declaring bundle is not active.
	 */
	public SettingImportExportListener getImportExportListener()
	{
		// A listener exists only when the extension declares an import_export_listener attribute.
		if (getExtension().getAttribute("import_export_listener") == null)
            return null;

		// The listener class is not instantiated unless the bundle declaring the extension is
		// ACTIVE.
		if (Platform.getBundle(getExtension().getDeclaringExtension().getNamespace()).getState() !=
                Bundle.ACTIVE)
			return null;

		try
		{
			// createExecutableExtension builds a new instance on each call, so callers should
			// fetch the listener once and reuse it.
			return (SettingImportExportListener)getExtension().createExecutableExtension(
				"import_export_listener");
		}
		catch (Exception ex)
		{
			// A failed instantiation is logged and treated as having no listener, so import or
			// export goes on without callbacks.
			Logger.log("Failed to instantiate setting import/export listener: " + getIdentifier(), ex);
		}

		return null;
	}

	void accept(SettingsVisitor visitor)
	{
		visitor.visitSettingDescriptor(this);
	}

	public abstract IStatus loadValue(XMLElement element, boolean allParentsChildren) throws Exception;

	public abstract IStatus saveValue(XMLElement parent, boolean allParentsChildren) throws Exception;

	SettingsObject.Wrapper newWrapper()
	{
		return new Wrapper(this);
	}

	static class Wrapper extends SettingsObject.Wrapper
	{
		private final SettingDescriptor _descriptor;

		Wrapper(SettingDescriptor settings)
		{
			super (settings);
			_descriptor = settings;
		}

		/**
		 * A setting has no child elements, so there is no group content to read.
		 */
		IStatus loadGroup(XMLElement element)
		{
			// no children to read
			return STATUS_OK;
		}

		IStatus loadValues(XMLElement element, boolean allParentsChildren, boolean includeOptionalSettings)
		{
			// Excluded optional settings return OK before the listener is created, so no callbacks
			// fire for them.
			if (!includeOptionalSettings && isOptional())
			{
				if (SettingsManager.getDebugImport())
					Logger.log("skipping optional setting id="
						 + _descriptor.getIdentifier()
						 + " in category id="
						 + _descriptor.getCategory().getIdentifier()
						 + " in plugin id="
						 + _descriptor.getCategory().getPluginSettings().getIdentifier());
				return STATUS_OK;
			}

			// load import listener if there is one
			SettingImportExportListener listener = _descriptor.getImportExportListener();
			// The same listener instance receives both the before and after callbacks.
			if (listener != null)
				listener.aboutToImportSetting(_descriptor);

			IStatus result;
			try
			{
				result = _descriptor.loadValue(element, allParentsChildren);
			}
			catch (Exception ex)
			{
				// An exception from loadValue becomes an ERROR status, and the listener is still
				// told the setting was imported.
				result = new Status(
					IStatus.ERROR,
					CodeProAdmin.PLUGIN_ID,
					IStatus.OK,
					"Exception loading settings values",
					ex);
			}

			// notify listener after import regardless of results
			if (listener != null)
				listener.settingImported(_descriptor);

			return result;
		}

		IStatus saveValues(XMLElement parent, boolean allParentsChildren, boolean includeOptionalSettings)
		{
			// Mirrors loadValues: excluded optional settings are skipped, and exceptions from
			// saveValue become an ERROR status.
			if (!includeOptionalSettings && isOptional())
				return STATUS_OK;

			// load export listener if there is one
			SettingImportExportListener listener = _descriptor.getImportExportListener();
			if (listener != null)
				listener.aboutToExportSetting(_descriptor);

			IStatus result;
			try
			{
				result = _descriptor.saveValue(parent, allParentsChildren);
			}
			catch (Exception ex)
			{
				result = new Status(
					IStatus.ERROR,
					CodeProAdmin.PLUGIN_ID,
					IStatus.OK,
					"Exception savings settings values",
					ex);
			}

			// notify listener after export regardless of results
			if (listener != null)
				listener.settingExported(_descriptor);

			return result;
		}
	}
}
