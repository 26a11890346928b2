package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;

import org.eclipse.core.runtime.Preferences;

/**
 * Base of the rules that check names against a naming convention. The convention is kept, encoded,
 * in the rule set's preferences; until it is set, the rule's default convention applies.
 */
public abstract class NamingConventionAuditRule extends CompilationUnitAuditRule
{
    protected static final String NAMING_CONVENTION_PREFERENCE_SUFFIX = ".namingConvention";

    /**
     * Return the convention names are checked against when none is set.
     */
    public abstract NamingConvention getDefaultNamingConvention();

    public NamingConvention getNamingConvention()
    {
        Preferences preferences = getPreferenceStore();
        if (preferences == null)
        {
            return getDefaultNamingConvention();
        }
        String key = getPreferenceIdentifier() + NAMING_CONVENTION_PREFERENCE_SUFFIX;
        preferences.setDefault(key, getDefaultNamingConvention().encode());
        return NamingConvention.decode(preferences.getString(key));
    }

    public void setNamingConvention(NamingConvention convention)
    {
        Preferences preferences = getPreferenceStore();
        if (preferences != null)
        {
            preferences.setValue(getPreferenceIdentifier() + NAMING_CONVENTION_PREFERENCE_SUFFIX, convention.encode());
        }
    }
}
