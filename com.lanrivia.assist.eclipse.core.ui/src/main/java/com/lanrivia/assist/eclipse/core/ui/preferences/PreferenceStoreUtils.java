/*
 * Reads a string from a plugin's UI preference store, found by plugin id, and returns a
 * caller-chosen fallback when the store yields null.
 */
package com.lanrivia.assist.eclipse.core.ui.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PreferenceStoreUtils {

    // static utilities only, so we want to prohibit construction
    private PreferenceStoreUtils() {}

    public static String getString( String pluginId, String key, String nullValue ) {
        // The cast fails unless the plugin is an AbstractUIPlugin.
        AbstractUIPlugin  plugin    = (AbstractUIPlugin)Platform.getPlugin(pluginId);
        IPreferenceStore  prefStore = plugin.getPreferenceStore();
        String            value     = prefStore.getString(key);

        // nullValue replaces only a null result; any non-null string is returned as stored.
        return (value != null) ? value : nullValue;
    }

}
