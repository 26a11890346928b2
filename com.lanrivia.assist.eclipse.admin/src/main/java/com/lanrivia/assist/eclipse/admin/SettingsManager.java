/*
 * Builds the settings model from the platform extension registry on first use and keeps it in
 * static fields. Setting types come from the "settingTypes" extension point and are keyed by
 * identifier. Plugin settings, their categories and their setting descriptors come from the
 * "settings" extension point. Every other installed bundle gets an empty plugin settings entry.
 * While these objects load, each one's "groups" attribute files it under named lists in _groups.
 * Once the root is initialized, buildGroups turns each list into a SettingsGroup, so the group
 * lookups and getRoot all start the same one-time load.
 */
package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.admin.storage.StorageManager;
import com.lanrivia.assist.eclipse.core.admin.ISettingsConstants;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.osgi.framework.Bundle;
import org.eclipse.core.runtime.Platform;

/***
*  A class to load Code Pro settings and provide access to them through
*  an {@link SettingsRoot} object.  This class is for use by Code Pro
*  settings framework only.  It should not be used in other plugins.
**/
public class SettingsManager extends JLibUtils implements ISettingsConstants
{
    private static final String PREF_STORAGE_ID = "prefStorage";
    private static final String SETTING_TYPE_EXT_POINT = "settingTypes";
    /**
     * Type used for descriptor elements that have no "type" attribute. SettingsCategory.getChild
     * compares identifiers specially for this same type.
     */
    private static final String DEFAULT_TYPE_IDENTIFIER = "pref_store";

    /**
     * Null until the first lookup. Once assigned it is never reset, so the extension point is read
     * at most once.
     */
    private static Map _typeDescriptorMap;
    /**
     * Stays null when no type registered as pref_store loads. Untyped descriptors then get no
     * type, and loadSettingsCategory logs and skips each of them.
     */
    private static SettingTypeDescriptor _defaultTypeDescriptor;
    private static StorageManager _storageManager;

    /***
    *  Returns the {@link SettingTypeDescriptor} associated with the given id.
    *
    *  @param settingTypeId The String identifier of the setting type.
    **/
    public static SettingTypeDescriptor getSettingTypeDescriptor(String settingTypeId)
    {
        // lazy load the list of setting types

        if (_typeDescriptorMap == null)
            loadSettingTypeDescriptors();

        // A missing "type" attribute arrives here as null and maps to the default type.
        if (settingTypeId == null)
            return _defaultTypeDescriptor;

        // An unregistered identifier yields null rather than an exception.
        return (SettingTypeDescriptor)_typeDescriptorMap.get(settingTypeId);
    }

    private static void loadSettingTypeDescriptors()
    {
        // The map is assigned before anything is loaded. Later calls never reload, even if the
        // extension point was missing.
        _typeDescriptorMap = new HashMap();

        IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.admin",
            SETTING_TYPE_EXT_POINT);

        if (extensionPoint == null)
            return;

        IConfigurationElement[] extensions = extensionPoint.getConfigurationElements();

        for (int i = 0; i < extensions.length; i++)
        {
            try
            {
                loadSettingTypeDescriptor(extensions[i]);
            }
            catch (Exception ex)
            {
                // When the extension has no id, the log names it by position instead, such as
                // "#3".
                String id = extensions[i].getAttribute("id");

                Logger.log("Failed to initialze setting type: " + (id != null? id : "#" + i) +
                    "\n  in plugin: " + ExtensionPointUtilities.getPluginId(extensions[i]),
                    ex);

                // A failing setting type is logged and skipped. Later extensions are still read,
                // and the default descriptor is looked up afterwards.
                continue;
            }
        }

        // Duplicates keep the first registration, so the default is the first pref_store type that
        // loaded successfully.
        _defaultTypeDescriptor = (SettingTypeDescriptor)_typeDescriptorMap.get(
            DEFAULT_TYPE_IDENTIFIER);
    }

    /**
     * The descriptor constructor may throw. The caller catches that, so one bad extension does not
     * stop the others.
     */
    private static void loadSettingTypeDescriptor(IConfigurationElement extension)
        throws Exception
    {
        SettingTypeDescriptor descriptor = new SettingTypeDescriptor(extension);
        SettingTypeDescriptor oldDescriptor =
            (SettingTypeDescriptor)_typeDescriptorMap.put(descriptor.getIdentifier(),
                descriptor);

        // put has already replaced the earlier entry. Putting the old one back means the first
        // type registered under an identifier wins, and the later one is only logged.
        if (oldDescriptor != null)
        {
            _typeDescriptorMap.put(oldDescriptor.getIdentifier(), oldDescriptor);

            Logger.log("Duplicate setting type: " + descriptor.getIdentifier() +
                "\n  in plugin: " + ExtensionPointUtilities.getPluginId(extension));
        }
    }

    private static final String SETTING_EXT_POINT = "settings";

    private static SettingsRoot _root;
    /**
     * Holds a Collection of settings objects per group name while loading, then a SettingsGroup
     * per name after buildGroups. Callers only see the second form.
     */
    private static Map _groups;

    public static SettingsRoot getRoot()
    {
        if (_root == null)
            loadPluginSettings();

        return _root;
    }

    public static String[] getGroupNames()
    {
        if (_groups == null)
            loadPluginSettings();

        // Returns the names sorted alphabetically, as the TreeSet orders them.
        return (String[])new TreeSet(_groups.keySet()).toArray(
            new String[_groups.size()]);
    }

    public static SettingsGroup getGroup(String name)
    {
        if (_groups == null)
            loadPluginSettings();

        // Returns null for a name no settings object declared.
        return (SettingsGroup)_groups.get(name);
    }

    private static void loadPluginSettings()
    {
        // Both fields are assigned before any loading. loadGroups needs _groups, and the
        // SettingsGroup constructor calls getRoot, which must find _root already set or it would
        // start loading again.
        _root = new SettingsRoot();
        _groups = new HashMap();

        Map pluginSettingsMap = new HashMap();

        // first load any plugin settings from the plugin extension point
        // that takes settings

        IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.admin",
            SETTING_EXT_POINT);

        // Without the extension point, only empty per-bundle settings are created.
        if (extensionPoint != null)
        {
            IConfigurationElement[] extensions = extensionPoint.getConfigurationElements();

            for (int i = 0; i < extensions.length; i++)
            {
                try
                {
                    loadPluginSettings(pluginSettingsMap, extensions[i]);
                }
                catch (Exception ex)
                {
                    String pluginId = extensions[i].getAttribute("plugin");

                    Logger.log("Failed to load settings for plugin: " + (pluginId != null ?
                            pluginId : "<unknown>") +
                        "\n  in plugin: " + ExtensionPointUtilities.getPluginId(extensions[i]),
                        ex);
                }
            }
        }

        // load any plugins in the system that aren't being configured
        // by an extension point into empty plugin settings objects

        Bundle[] allPlugins = CodeProAdmin.getDefault().getBundle().getBundleContext().getBundles();

        for (int i = 0; i < allPlugins.length; i++)
        {
            // Bundles without a symbolic name are skipped. Bundles already configured by an
            // extension keep those settings. Each remaining bundle gets settings with an empty
            // category map.
            if (allPlugins[i].getSymbolicName() != null && !pluginSettingsMap.containsKey(allPlugins[i].getSymbolicName()))
            {
                PluginSettings pluginSettings = new PluginSettings(allPlugins[i]);

                pluginSettings.initCategories(new HashMap());
                pluginSettingsMap.put(pluginSettings.getIdentifier(), pluginSettings);
            }
        }

        // The root must hold every plugin's settings before groups are built from it.
        _root.initPluginSettings(pluginSettingsMap);

        buildGroups();
    }

    private static void loadPluginSettings(Map pluginSettingsMap,
        IConfigurationElement pluginExtension)
        throws Exception
    {
        Map categoryMap = new HashMap();
        PluginSettings pluginSettings = new PluginSettings(pluginExtension);

        // An invalid extension is dropped before its groups are recorded, so it joins no group.
        if (!pluginSettings.isValid())
            return;

        // Groups are recorded before the categories load, so a group's list holds the plugin entry
        // ahead of its categories.
        loadGroups(pluginSettings, pluginExtension);

        // now load the child settings categories

        IConfigurationElement[] categoryExtensions = pluginExtension.getChildren();

        if (categoryExtensions != null)
        {
            for (int i = 0; i < categoryExtensions.length; i++)
            {
                try
                {
                    loadSettingsCategory(pluginSettings, categoryMap, categoryExtensions[i]);
                }
                catch (Exception ex)
                {
                    String categoryId = categoryExtensions[i].getAttribute("id");

                    Logger.log("Failed to load settings category: " + (categoryId != null ?
                            categoryId : "#" + i) +
                        "\n  for plugin: " + pluginSettings.getIdentifier() +
                        "\n  in plugin:  " + ExtensionPointUtilities.getPluginId(categoryExtensions[i]),
                        ex);
                }
            }
        }

        // Categories that failed to load are simply missing from this map.
        pluginSettings.initCategories(categoryMap);

        PluginSettings existingPluginSettings =
            (PluginSettings)pluginSettingsMap.put(pluginSettings.getIdentifier(),
                pluginSettings);

        // The first extension for a plugin id stays in the map, and later ones are merged into it.
        // For example, if two extensions both name plugin p, the second put returns the first, the
        // first is restored, and then the second is merged into it.
        if (existingPluginSettings != null)
        {
            pluginSettingsMap.put(existingPluginSettings.getIdentifier(),
                existingPluginSettings);

            existingPluginSettings.merge(pluginSettings);
        }
    }

    private static void loadSettingsCategory(PluginSettings pluginSettings, Map categoryMap,
        IConfigurationElement categoryExtension)
        throws Exception
    {
        Map descriptorMap = new HashMap();
        SettingsCategory category = new SettingsCategory(pluginSettings, categoryExtension);

        // An invalid category is neither registered nor added to any group.
        if (!category.isValid())
            return;

        loadGroups(category, categoryExtension);

        // now load the rule descriptors

        IConfigurationElement[] descriptorElements = categoryExtension.getChildren();

        for (int i = 0; i < descriptorElements.length; i++)
        {
            try
            {
                IConfigurationElement extension = descriptorElements[i];
                // An unknown type identifier gives a null type. The call below then throws, and
                // the catch logs and skips only this descriptor.
                SettingTypeDescriptor type = getSettingTypeDescriptor(extension.getAttribute(
                    "type"));

                SettingDescriptor descriptor = type.getType().newDescriptor(category,
                    descriptorElements[i]);

                // A type may return no descriptor for an element. That element is skipped without
                // a log entry.
                if (descriptor != null)
                {
                    // Unlike setting types, a later descriptor with the same identifier replaces
                    // the earlier one in this category.
                    descriptorMap.put(descriptor.getIdentifier(), descriptor);
                    loadGroups(descriptor, extension);
                }
            }
            catch (Exception ex)
            {
                String id = descriptorElements[i].getAttribute("id");

                Logger.log("Failed to load setting descriptor: " + (id != null?
                    id : "#" + i) +
                    "\n  in category: " + category.getIdentifier() +
                    "\n  for plugin:  " + pluginSettings.getIdentifier() +
                    "\n  in plugin:   " + ExtensionPointUtilities.getPluginId(descriptorElements[i]),
                    ex);
            }
        }

        // Sorts the descriptors by name. A category may be initialized only once, or checkState
        // fails.
        category.initSettingDescriptors(descriptorMap);
        categoryMap.put(category.getIdentifier(), category);
    }

    private static void loadGroups(SettingsObject settings, IConfigurationElement extension)
    {
        // The attribute is a comma-separated list of group names. For example, " a, ,b" files the
        // object under "a" and "b", and the blank entry is ignored.
        String groupNames = extension.getAttribute("groups");

        if (groupNames == null)
            return;

        Collection list;
        String name;
        int start = 0;

        while (true)
        {
            int end = groupNames.indexOf(',', start);

            if (end >= 0)
                name = groupNames.substring(start, end);
            else
                name = groupNames.substring(start);

            name = name.trim();

            if (name.length() > 0)
            {
                list = (Collection)_groups.get(name);

                if (list == null)
                {
                    list = new ArrayList();
                    _groups.put(name, list);
                }

                // A repeated name, such as "a,a", adds the same object to that list twice.
                list.add(settings);
            }

            // The last segment has no comma after it, which ends the scan. A trailing comma yields
            // an empty final name that is skipped.
            if (end == -1)
                return;

            start = end + 1;
        }
    }

    private static void buildGroups()
    {
        // The loop walks a snapshot of the names while each map value is swapped from a list to a
        // group.
        Collection groupNames = new ArrayList(_groups.keySet());
        Iterator nameIter = groupNames.iterator();

        while (nameIter.hasNext())
        {
            SettingsGroup group = new SettingsGroup();
            // put returns the list built by loadGroups and stores the new group in its place.
            Collection elements = (Collection)_groups.put((String)nameIter.next(), group);
            Iterator elemIter = elements.iterator();

            while (elemIter.hasNext())
            {
                ISettingsObject each = (ISettingsObject)elemIter.next();

                group.add(each);

                // Only a group with exactly one member gets a path hint. All other groups keep a
                // null hint.
                if (elements.size() == 1)
                {
                    // for single entry groups, remember where the 
                    // element resides for UI "hints"
                    group.setPathHint(each.getPathHint());
                }
            }
        }
    }

    public static StorageManager getStorageManager()
    {
        // Created on first request with the plugin's dialog settings and the prefStorage
        // identifier, then reused.
        if (_storageManager == null)
        {
            _storageManager =
                new StorageManager("com.lanrivia.assist.eclipse.admin", PREF_STORAGE_ID,
                        CodeProAdmin.getDefault().getDialogSettings());
        }

        return _storageManager;
    }

    private static boolean _debugImport = false;
    
    /***
    *  Returns whether debug output for settings import is enabled, either
    *  explicitly or through the settings import trace option.
    *
    *  @return boolean True if settings import debugging is enabled; otherwise
    *   false is returned.
    **/
    public static boolean getDebugImport() 
    {
        if (_debugImport)
            return true;
            
        // The explicit flag set through setDebugImport takes precedence. Otherwise the trace
        // option decides, and it is checked on every call.
        return Tracer.isTracing("com.lanrivia.assist.eclipse.admin/debug/settingsImport");
    }
    
    /***
    *  Sets whether debug output for settings import is enabled.
    *
    *  @param value boolean Whether settings import debugging is enabled.
    **/
    public static void setDebugImport(boolean value)
    {
        _debugImport = value;
    }
}
