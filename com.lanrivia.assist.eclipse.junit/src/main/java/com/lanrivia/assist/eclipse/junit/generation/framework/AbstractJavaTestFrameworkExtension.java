/*
 * Gives framework extensions shared behaviour: an enabled flag stored per extension id in the
 * plug-in's preference store, plus neutral defaults that subclasses override for a required
 * framework, preference setup and classpath entries.
 */
package com.lanrivia.assist.eclipse.junit.generation.framework;

import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The base of framework extensions. Whether an extension is enabled is kept in the JUnit plug-in's
 * preference store under <code>frameworkExtension.&lt;id&gt;.enabled</code>; extensions start
 * enabled.
 */
public abstract class AbstractJavaTestFrameworkExtension implements JavaTestFrameworkExtension
{
    private String enabledKey()
    {
        return "frameworkExtension." + getId() + ".enabled";
    }

    public boolean isEnabled()
    {
        IPreferenceStore store = CodeProJUnit.getDefault().getPreferenceStore();
        // A key that was never written counts as enabled; once setEnabled has stored "true" or
        // "false", getBoolean decides.
        return !store.contains(enabledKey()) || store.getBoolean(enabledKey());
    }

    public void setEnabled(boolean enabled)
    {
        CodeProJUnit.getDefault().getPreferenceStore().setValue(enabledKey(), enabled ? "true" : "false");
    }

    public boolean showInPreferencePage()
    {
        return true;
    }

    public JavaTestFramework getRequiredFramework()
    {
        return null;
    }

    public void configurePreferences(TestGenerationPreferences preferences)
    {
    }

    public void appendToClasspath(List classpath)
    {
    }

    public String toString()
    {
        // Subclasses must supply getName, since it also serves as the display text.
        return getName();
    }
}
