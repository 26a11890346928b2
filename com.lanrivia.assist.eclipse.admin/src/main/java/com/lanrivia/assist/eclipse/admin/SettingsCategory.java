package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.admin.type.PrefStoreSettingDescriptor;
import com.lanrivia.assist.eclipse.admin.type.PrefStoreSettingType;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;

/**
 *  A class to represents a category in the Code Pro settings.
 *
**/
public class SettingsCategory extends SettingsObject
{
    /** A constant for passing in toArray() methods. **/
    public static final SettingsCategory[] NO_CATEGORIES = new SettingsCategory[0];

    private final PluginSettings _pluginSettings;
    private SettingDescriptor[] _settingDescriptors;

    /***
    *  Creates a new instance with the given parent and extension.
    **/
    SettingsCategory(PluginSettings pluginSettings, IConfigurationElement extension)
    {
        super(extension);

        // A null parent is rejected here because getParent and isValid rely on it.
        JLibUtils.checkParameter("pluginSettings", pluginSettings != null);

        _pluginSettings = pluginSettings;
    }

    /***
    *  Initializes the list of _settingDescriptors _descriptors from the given map.
    **/
    void initSettingDescriptors(Map descriptorMap)
    {
        JLibUtils.checkParameter("descriptorMap", descriptorMap != null);
        // Descriptors can be set only once. Until this runs, getSettingDescriptors and getChildren
        // return null, and getChild and copyPrefStoreValues would fail on the null array.
        JLibUtils.checkState("descriptors already set", _settingDescriptors == null);

        // Only the map values are kept and the keys are dropped. The array order comes from this
        // name-sorted collection.
        Collection sorted = newCollectionSortedByName();
        sorted.addAll(descriptorMap.values());

        _settingDescriptors = (SettingDescriptor[])sorted.toArray(new SettingDescriptor[sorted.size()]);
    }

    /***
    *  Returns the kind of setting object.
    *  @return Always returns 2, the category kind.
    **/
    int getKind()
    {
        return CATEGORY_KIND;
    }

    /***
    *  Returns the parent plugin settings of this category.
    **/
    public PluginSettings getPluginSettings()
    {
        return _pluginSettings;
    }

    /***
    *  Returns the setting descriptors defined for this category.
    *
    *  @return The array of settings defined for this category.
    **/
    public SettingDescriptor[] getSettingDescriptors()
    {
        return _settingDescriptors;
    }

    public ISettingsObject[] getChildren()
    {
        return getSettingDescriptors();
    }

    public ISettingsObject getChild(String childIdentifier)
    {
        // The first match in the array's sorted order is returned, so a later descriptor matching
        // the same identifier is never reached.
        for (int i = 0; i < _settingDescriptors.length; i++)
        {
            SettingDescriptor descriptor = _settingDescriptors[i];

            // if the setting in the file has a different id than the
            // setting in this class then compare the values of the
            // generated ids.
            if (descriptor.getTypeDescriptor().getIdentifier().equals(
                    "pref_store"))
            {
                if (PrefStoreSettingType.equalIdentifiers(
                        descriptor.getIdentifier(), childIdentifier))
                {
                    return descriptor;
                }
            }
            else if (descriptor.getIdentifier().equals(childIdentifier))
            {
                return descriptor;
            }
        }

        // Reached when no descriptor matches, including when the category has no descriptors.
        return null;
    }

    public ISettingsObject getParent()
    {
        return getPluginSettings();
    }

    public boolean isValid()
    {
        return _pluginSettings.isValid(getExtension());
    }

    void accept(SettingsVisitor visitor)
    {
        visitor.visitSettingsCategory(this);
    }

    SettingsObject.Wrapper newWrapper()
    {
        return new Wrapper(this);
    }

    static class Wrapper extends SettingsObject.Wrapper
    {
        private final SettingsCategory _settings;

        Wrapper(SettingsCategory settings)
        {
            super(settings);

            _settings = settings;
        }

        IStatus loadGroup(XMLElement element)
        {
            return loadGroup(element, null);
        }

        IStatus loadValues(XMLElement element, boolean allParentsChildren, boolean includeOptionalSettings)
        {
            // An optional category is skipped unless optional settings were requested. The skip
            // still reports STATUS_OK, so it does not count as a load failure.
            if (!includeOptionalSettings && isOptional())
            {
                if (SettingsManager.getDebugImport())
                    Logger.log("skipping optional settings id = " +
                        _settings.getIdentifier() + " in plugin id = " +
                        _settings.getPluginSettings().getIdentifier());

                return STATUS_OK;
            }

            return loadValues(element, null, allParentsChildren, includeOptionalSettings);
        }

        IStatus saveValues(XMLElement parent, boolean allParentsChildren, boolean includeOptionalSettings)
        {
            // A skipped optional category writes no "category" element at all, not even an empty
            // one.
            if (!includeOptionalSettings && isOptional())
            {
                return STATUS_OK;
            }

            XMLElement element = new XMLElement("category");

            return saveValues(parent, element, allParentsChildren, includeOptionalSettings);
        }
    }

    /***
    *  Copies all of this category's settings that are preference store
    *  settings.
    *
    *  @param sourcePrefs The preferences that contains the setting values to be copied.
    *  @param targetPrefs The preferences to copy the setting to.
    **/
    public void copyPrefStoreValues(Preferences sourcePrefs, Preferences targetPrefs)
    {
        for (int i = 0; i < _settingDescriptors.length; i++)
        {
            SettingDescriptor descriptor = _settingDescriptors[i];
            // Descriptors of other types are left out; only pref store values are copied from
            // source to target.
            if (descriptor instanceof PrefStoreSettingDescriptor)
                ((PrefStoreSettingDescriptor)descriptor).copyValue(sourcePrefs, targetPrefs);
        }
    }
}
