/*
 * Reads and writes one string in the preference store of the item's set, registering its default
 * on every access through getPreferenceStore. Reads on an item with no set return the default, and
 * writes to such an item are dropped.
 */
package com.lanrivia.assist.eclipse.analysis.engine.parameter;

import org.eclipse.core.runtime.Preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * A string configuration parameter.
 */
public class StringConfigurationParameter extends ConfigurationParameter
{
    private final String defaultValue;

    public StringConfigurationParameter(String preferenceSuffix, String label, String description, String defaultValue)
    {
        super(preferenceSuffix, label, description);
        // A null default is stored as "", so getValue returns "" rather than null for an item with
        // no set.
        this.defaultValue = defaultValue == null ? "" : defaultValue;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public String getValue(AnalysisItem item)
    {
        Preferences preferences = getPreferenceStore(item);
        if (preferences == null)
        {
            return defaultValue;
        }
        // The default has just been registered, so a key never set yields the default, e.g. "" for
        // a null constructor argument.
        return preferences.getString(getPreferenceKey(item));
    }

    public void setValue(AnalysisItem item, String value)
    {
        Preferences preferences = getPreferenceStore(item);
        if (preferences != null)
        {
            preferences.setValue(getPreferenceKey(item), value);
        }
    }

    public Object getParameterValue(AnalysisItem item)
    {
        return getValue(item);
    }

    protected void setDefault(Preferences preferences, String key)
    {
        preferences.setDefault(key, defaultValue);
    }
}
