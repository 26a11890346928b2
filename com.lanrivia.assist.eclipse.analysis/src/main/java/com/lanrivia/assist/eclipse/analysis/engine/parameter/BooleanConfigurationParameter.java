/*
 * Reads and writes one boolean in the preference store of the item's set under the item's key.
 * Each access goes through getPreferenceStore, which registers the default before returning the
 * store. An item with no set gets the constructor default on reads, and writes to it are dropped.
 * getParameterValue hands the same value out boxed.
 */
package com.lanrivia.assist.eclipse.analysis.engine.parameter;

import org.eclipse.core.runtime.Preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * A boolean configuration parameter; it may have dependent parameters that only apply while it is
 * set.
 */
public class BooleanConfigurationParameter extends ConfigurationParameter
{
    private final boolean defaultValue;

    /**
     * The array is kept as given, and the getter below returns that same array.
     */
    private final ConfigurationParameter[] dependentParameters;

    public BooleanConfigurationParameter(String preferenceSuffix, String label, String description, boolean defaultValue)
    {
        // The shared empty array stands for "no dependent parameters", so no null check is needed.
        this(preferenceSuffix, label, description, defaultValue, EMPTY_PARAMETERS);
    }

    public BooleanConfigurationParameter(String preferenceSuffix, String label, String description,
        boolean defaultValue, ConfigurationParameter[] dependentParameters)
    {
        super(preferenceSuffix, label, description);
        this.defaultValue = defaultValue;
        this.dependentParameters = dependentParameters;
    }

    public boolean getDefaultValue()
    {
        return defaultValue;
    }

    public ConfigurationParameter[] getDependentParameters()
    {
        return dependentParameters;
    }

    public boolean getValue(AnalysisItem item)
    {
        // The default is registered just before this read, so a key never set returns the default
        // value.
        Preferences preferences = getPreferenceStore(item);
        if (preferences == null)
        {
            // With no set there is no store, so the constructor default is the answer.
            return defaultValue;
        }
        return preferences.getBoolean(getPreferenceKey(item));
    }

    public void setValue(AnalysisItem item, boolean value)
    {
        Preferences preferences = getPreferenceStore(item);
        // An item with no set has nowhere to store the value, so the call does nothing.
        if (preferences != null)
        {
            preferences.setValue(getPreferenceKey(item), value);
        }
    }

    public Object getParameterValue(AnalysisItem item)
    {
        return Boolean.valueOf(getValue(item));
    }

    /**
     * Called by getPreferenceStore on each read and each write, with the key built from the item.
     */
    protected void setDefault(Preferences preferences, String key)
    {
        preferences.setDefault(key, defaultValue);
    }
}
