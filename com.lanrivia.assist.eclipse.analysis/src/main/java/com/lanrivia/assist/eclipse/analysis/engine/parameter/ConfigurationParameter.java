package com.lanrivia.assist.eclipse.analysis.engine.parameter;

import org.eclipse.core.runtime.Preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * A configuration parameter of an analysis item, declared by a <code>parameter</code> element of
 * the item's descriptor. Its value is kept in the preference store of the item's set under the key
 * <code>&lt;item preference id&gt;.&lt;preference suffix&gt;</code>.
 */
public abstract class ConfigurationParameter
{
    public static final ConfigurationParameter[] EMPTY_PARAMETERS = new ConfigurationParameter[0];

    private final String preferenceSuffix;

    private final String label;

    private final String description;

    protected ConfigurationParameter(String preferenceSuffix, String label, String description)
    {
        this.preferenceSuffix = preferenceSuffix;
        this.label = label;
        this.description = description;
    }

    public String getPreferenceSuffix()
    {
        return preferenceSuffix;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Return the value of this parameter for the item, as an object of the parameter's type.
     */
    public abstract Object getParameterValue(AnalysisItem item);

    /**
     * Return the preference store holding the item's settings, registering the parameter's
     * default first, or <code>null</code> when the item belongs to no set.
     */
    protected Preferences getPreferenceStore(AnalysisItem item)
    {
        if (item.getAnalysisItemSet() == null)
        {
            return null;
        }
        Preferences preferences = item.getAnalysisItemSet().getPreferenceStore();
        setDefault(preferences, getPreferenceKey(item));
        return preferences;
    }

    protected String getPreferenceKey(AnalysisItem item)
    {
        return item.getPreferenceIdentifier() + "." + preferenceSuffix;
    }

    protected abstract void setDefault(Preferences preferences, String key);
}
