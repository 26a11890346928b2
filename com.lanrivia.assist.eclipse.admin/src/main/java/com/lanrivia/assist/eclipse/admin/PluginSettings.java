package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.admin.type.PrefStoreSettingType;
import com.lanrivia.assist.eclipse.core.admin.SettingsUtils;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Settings of a single plugin, grouped into categories.
 */
public class PluginSettings extends SettingsObject
{
	/** The descriptor for this plugin. May be {@code null}. */
	private final Bundle _pluginDescriptor;

	/**
	 * Null until initCategories runs; after that, sorted by name.
	 */
	private SettingsCategory[] _categories;

    private IPath _stateLocation;
    private IPath _prefStoreLocation;

    /**
     * Contains accumulated changes to the plugin's preferences.
     */
    private Preferences _prefStore;
    private Preferences _originalPrefStore;

	private Map _categoryMap;

	/**
	 * Creates a plugin settings object from a plugin descriptor. There is
	 * currently no extension object to represent these settings.
	 */
	PluginSettings(Bundle descriptor)
	{
		super(
			descriptor.getSymbolicName(),
			descriptor.getHeaders().get(Constants.BUNDLE_NAME));
		_pluginDescriptor = descriptor;
	}

	/**
	 * Creates a plugin settings object from a plugin settings extension.
	 */
	PluginSettings(IConfigurationElement extension)
	{
		super(extension);
		_pluginDescriptor = Platform.getBundle(getIdentifier());

		// Set plugin name from plugin descriptor if no name is set.
		if (_pluginDescriptor != null)
		{
			// When the extension's name equals its identifier, a non-empty descriptor label
			// replaces it.
			if (getName().equals(getIdentifier()))
			{
				String pluginLabel = _pluginDescriptor.getHeaders().get(Constants.BUNDLE_NAME);
				if (pluginLabel != null && pluginLabel.length() > 0)
					setName(pluginLabel);
			}
		}
	}

	/**
	 * Must be called once, with a non-null map. The map is kept for lookup by identifier, while
	 * the array is a name-sorted snapshot of its values, so later changes to the map show in
	 * getCategory but not in getCategories.
	 */
	void initCategories(Map categoryMap)
	{
		JLibUtils.checkParameter("categoryMap", categoryMap != null);
		JLibUtils.checkState("categories already initialized", _categories == null);

		_categoryMap = categoryMap;
		Collection collection = newCollectionSortedByName();
		collection.addAll(categoryMap.values());
		_categories = (SettingsCategory[]) collection.toArray(new SettingsCategory[collection.size()]);
	}

	/**
	 * Unions the contents of the specified group into this group. Not
	 * implemented.
	 */
	void merge(PluginSettings pluginSettings)
	{
		throw new UnsupportedOperationException("not implemented yet");
	}

	int getKind()
	{
		return PLUGIN_KIND;
	}

	public Bundle getPluginDescriptor()
	{
        return _pluginDescriptor;
	}

	/**
	 * Answers null for an unknown identifier. Throws NullPointerException before initCategories,
	 * because the map is still null.
	 */
	public SettingsCategory getCategory(String identifier)
	{
		return (SettingsCategory)_categoryMap.get(identifier);
	}

	public SettingsCategory[] getCategories()
	{
		return _categories;
	}

	public ISettingsObject getChild(String identifier)
	{
		return getCategory(identifier);
	}

	public ISettingsObject[] getChildren()
	{
		return getCategories();
	}

	/**
	 * Answers the settings root.
	 */
	public ISettingsObject getParent()
	{
		return SettingsManager.getRoot();
	}

	/**
	 * Without a plugin descriptor the settings are never valid. This check also keeps the
	 * descriptor non-null for the version checks.
	 */
	public boolean isValid()
	{
		if (_pluginDescriptor == null)
			return false;
		return isValid(getExtension());
	}

	/**
	 * Both bounds are inclusive and compare only the major version. Zero, a missing value or an
	 * unparsable value disables a bound. With since_version=3 and upto_version=4, majors 3 and 4
	 * pass, and 2 and 5 fail.
	 */
	boolean isValid(IConfigurationElement extension)
	{
		int since = getIntAttribute(extension, "since_version");
		if (since > 0)
		{
			int current = _pluginDescriptor.getVersion().getMajor();
			if (current < since)
				return false;
		}

		int upto = getIntAttribute(extension, "upto_version");
		if (upto > 0)
		{
			int current = _pluginDescriptor.getVersion().getMajor();
			if (current > upto)
				return false;
		}

		return true;
	}

	/**
	 * Answers -1 for a missing or non-numeric value, and logs the latter, so callers treat it as
	 * no bound.
	 */
	private int getIntAttribute(IConfigurationElement extension, String tag)
	{
		String value = extension.getAttribute(tag);
		if (value == null)
			return -1;
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException ex)
		{
			Logger.log("Invalid value for attribute "
				+ tag + "\n  in extension "
				+ extension.getName() + "\n  in plugin settings "
				+ getIdentifier(), ex);
			return -1;
		}
	}

	void accept(SettingsVisitor visitor)
	{
		visitor.visitPluginSettings(this);
	}

    /**
     * The path is <workspace>/.metadata/.plugins/<id>, computed without activating the plugin. It
     * is cached, and directories are created only when create is true.
     */
    public IPath getStateLocation(boolean create)
    {
        if (_stateLocation == null)
            _stateLocation =
                Platform.getLocation().
                    append(".metadata").
                    append(".plugins").
                    append(getIdentifier());
        if (create)
            _stateLocation.toFile().mkdirs();
        return _stateLocation;
    }

    /**
     * Returns the location of the preference store file for the plugin.
     */
    public IPath getPrefStoreLocation()
    {
        // Only builds the path; nothing is created on disk.
        if (_prefStoreLocation == null)
            _prefStoreLocation = getStateLocation(false).append("pref_store.ini");
        return _prefStoreLocation;
    }

    /**
     * Returns the preference store for this plugin.
     */
	public Preferences getPrefStore() throws CoreException
    {
        // Loaded lazily, once per discard. An activated plugin is read through SettingsUtils and
        // an inactive one from pref_store.ini. Requires a non-null descriptor.
        if (_prefStore == null)
        {
            _prefStore = new Preferences();
            if (_pluginDescriptor.getState() == Bundle.ACTIVE)
                SettingsUtils.copyPluginToPrefs(
                    _pluginDescriptor.getSymbolicName(),
                    _prefStore);
            else
                loadPreferences(getPrefStoreLocation(), _prefStore);
        }
        return _prefStore;
    }

	/**
     * Returns a copy of the original preferences, ignoring any changes made
     * to the store returned by {@link #getPrefStore()}.
     */
	public Preferences getOriginalPrefStore() throws CoreException
    {
        // A separate instance loaded the same way, so edits to the getPrefStore store never show
        // here.
        if (_originalPrefStore == null)
        {
            _originalPrefStore = new Preferences();
            if (_pluginDescriptor.getState() == Bundle.ACTIVE)
                SettingsUtils.copyPluginToPrefs(
                    _pluginDescriptor.getSymbolicName(),
                    _originalPrefStore);
            else
                loadPreferences(getPrefStoreLocation(), _originalPrefStore);
        }
        return _originalPrefStore;
    }

	/**
     * Loads values into a preference store from a file, if the file exists.
     */
    private static void loadPreferences(IPath properties, Preferences preferences)
        throws CoreException
    {
        File propertiesFile = properties.toFile();
        // A missing file leaves the store empty rather than failing.
        if (propertiesFile.exists())
        {
            InputStream in = null;
            try
            {
                in = new BufferedInputStream(new FileInputStream(propertiesFile));
                preferences.load(in);
            }
            catch (IOException ex)
            {
                throw new CoreException(new Status(
                    IStatus.ERROR,
                    CodeProAdmin.PLUGIN_ID,
                    1,
                    "Read preferences failed: " + propertiesFile.toString(), ex));
            }
            finally
            {
                if (in != null)
                    try { in.close(); } catch (IOException ex) { }
            }
        }
    }

	/**
     * Replaces the pref store tied to this group with a new, empty one.
     */
    public void setPrefStoreToDefault()
    {
        // A following savePrefStore writes this empty store, which deletes the file for an
        // inactive plugin.
        _prefStore = new Preferences();
    }

    /**
     * Copies the preference store to the activated plugin, or to disk
     * otherwise, if the store has been loaded.
     */
	public void savePrefStore() throws CoreException
    {
        // If nothing was loaded or reset, there is nothing to write.
        if (_prefStore == null)
            return;

    	if (_pluginDescriptor.getState() == Bundle.ACTIVE)
            SettingsUtils.copyPrefsToPlugin(
                _prefStore,
                _pluginDescriptor.getSymbolicName());
        else
            savePreferences(getPrefStoreLocation(), _prefStore);
    }

	/**
     * Writes the specified preferences to the destination file, or deletes
     * the file if there are no preferences.
     */
    private static void savePreferences(IPath destination, Preferences preferences)
    	throws CoreException
    {
        File propertiesFile = destination.toFile();

        // delete old file if the store is empty
        if (preferences == null
            || preferences.propertyNames().length == 0)
        {
            // An empty store deletes the file instead of writing an empty one; loading then yields
            // an empty store again.
            propertiesFile.delete();
            return;
        }
        
        // ensure parent directories exist
        File parent = propertiesFile.getParentFile();
        // The state location is built with create=false, so its directory may not exist yet.
        if (!parent.exists())
            parent.mkdirs();

        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(propertiesFile));
            preferences.store(out, null);
        }
        catch (IOException ex)
        {
            throw new CoreException(new Status(
                IStatus.ERROR,
                CodeProAdmin.PLUGIN_ID,
                IStatus.OK,
                "Write preferences failed: " + propertiesFile.toString(), ex));
        }
        finally
        {
        	if (out != null)
                try { out.close(); }
                catch (IOException ex)
                {
                    Logger.log(
                        "Failed to close preference file: "
                            + propertiesFile.toString(),
                        ex);
                }
        }
    }

	/**
     * Ensures that any preference store has been discarded.
     */
    public void discardPrefStore()
    {
        // The next getPrefStore or getOriginalPrefStore call reloads from the plugin or from disk.
        _prefStore = null;
        _originalPrefStore = null;
    }

    SettingsObject.Wrapper newWrapper()
	{
		return new Wrapper(this);
	}

	/**
	 * Imports and exports one plugin, reading and writing its preference store once per operation.
	 */
	static class Wrapper extends SettingsObject.Wrapper
	{
		private final PluginSettings _settings;

		Wrapper(PluginSettings settings)
		{
			super (settings);
			_settings = settings;
		}

		IStatus loadGroup(XMLElement element)
		{
			return loadGroup(element, "category");
		}

		/**
		 * The pref_store element is skipped during group loading because loadChildValues handles
		 * its values.
		 */
		IStatus loadGroupChild(XMLElement element, String expectedTag)
		{
			// The pref store element is not a group child.
			if (element.getTagName().equals("pref_store"))
            {
				return STATUS_OK;
            }

			return super.loadGroupChild(element, expectedTag);
		}

		/**
		 * Loads all settings values for this plugin from the XML element. See
		 * {@link SettingsObject.Wrapper#loadValues} for more information.
		 * <p>
		 * The plugin's preference store is saved once after all values are loaded.
		 */
		IStatus loadValues(XMLElement element, boolean allParentsChildren, boolean includeOptionalSettings)
		{
			// skip optional settings and there are none in this object or its children
			if (!includeOptionalSettings && isOptional())
			{
				if (SettingsManager.getDebugImport())
					Logger.log("skipping optional plugin id=" + _settings.getIdentifier());

				return STATUS_OK;
			}

			// A null element counts as covering all children.
			boolean allChildren = allParentsChildren || element == null
				|| element.getValue("all", "false").equals("true");

			if (SettingsManager.getDebugImport())
				Logger.log("plugin id=" + _settings.getIdentifier());

			// Discard preference store before importing and again after. This
			// ensures that the store is read and written once per import.
			_settings.discardPrefStore();

			// Reset all values in the preference store when the import covers
			// all settings.
			if (allChildren && containsAllSettings())
			{
				// The reset must follow the discard above; discarding afterward would drop the
				// empty store, and the load would start from the current values.
				if (SettingsManager.getDebugImport())
					Logger.log("[pref_store] reset all plugin preferences to default");
				_settings.setPrefStoreToDefault();
			}

			// Load all loadable settings.
			IStatus result = loadValues(
				element,
				"category",
				allParentsChildren,
				includeOptionalSettings);

			// Save the store after import.
			try
			{
				// Saves before the final discard. A save failure replaces the load status, so any
				// load error is lost in that case.
				_settings.savePrefStore();

				if (SettingsManager.getDebugImport())
					Logger.log("[pref_store] saved plugin prefs");
			}
			catch (CoreException ex)
			{
				result = new Status(
					IStatus.ERROR,
					CodeProAdmin.PLUGIN_ID,
					IStatus.OK,
					"Exception saving preferences: " + _settings.getIdentifier(),
					ex);
			}
			// Runs even after a save failure, so the next operation rereads the store.
			_settings.discardPrefStore();

			return result;
		}

		IStatus loadChildValues(
			XMLElement element,
			String expectedTag,
			boolean allParentsChildren,
			Collection visitedSettings,
			boolean includeOptionalSettings)
		{
			// The pref store element holds uncategorized preferences.
			if (element.getTagName().equals("pref_store"))
			{
				// Inherits all-children from the parents, as loadValues does.
				boolean allChildren = allParentsChildren
					|| element.getValue("all", "false").equals("true");

				// load all settings in the plugin pref store unless export specifies all=false
				if (allChildren && containsAllSettings())
					return PrefStoreSettingType.loadAllUncategorizedValues(element, _settings);
				// Partial imports leave uncategorized preferences untouched.
				return STATUS_OK;
			}

			return super.loadChildValues(
				element,
				expectedTag,
				allParentsChildren,
				visitedSettings,
				includeOptionalSettings);
		}


		/**
		 * Saves all settings values for this plugin to a new plugin XML element.
		 */
		IStatus saveValues(XMLElement parent, boolean allParentsChildren, boolean includeOptionalSettings)
		{
			// skip optional and there are none in this object or its children
			if (!includeOptionalSettings && isOptional())
			{
				// if no optional children then skip this object
				return STATUS_OK;
			}

			XMLElement element = new XMLElement("plugin");

			// Fails the export rather than writing a plugin element without its version attribute.
			if (_settings.getPluginDescriptor() == null)
			{
				// Missing plugin report means a required plug-in is not currently
				// installed. This is a bad state to be in on export.
				return new Status(
					IStatus.ERROR,
					CodeProAdmin.PLUGIN_ID,
					IStatus.OK,
					"Unknown plugin: " + _settings.getIdentifier(),
					null);
			}

			// Discard preference store before exporting and again after. This
			// ensures that the store is read once per export.
			_settings.discardPrefStore();

			// only save in pref store if the setting 'save everything'
			if (containsAllSettings())
			{
				// Uncategorized preferences are written only when this plugin contains all
				// settings.
				try
				{
					PrefStoreSettingType.saveAllUncategorizedValues(element, _settings);
				}
				catch (CoreException ex)
				{
					return new Status(
						IStatus.ERROR,
						CodeProAdmin.PLUGIN_ID,
						IStatus.OK,
						"Exception accessing plugin preferences: " + _settings.getIdentifier(),
						ex);
				}
			}

			// The version attribute below depends on the null check for the descriptor above.
			IStatus result = saveValues(
				parent,
				element,
				allParentsChildren,
				includeOptionalSettings);

			// setup attributes always last
			element.setValue(
				"version",
				_settings.getPluginDescriptor().getVersion().toString());

			// Discard preference store so we start fresh next time.
			_settings.discardPrefStore();

			return result;
		}
	}
}
