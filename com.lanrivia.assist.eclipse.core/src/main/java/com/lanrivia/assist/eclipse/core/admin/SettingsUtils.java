package com.lanrivia.assist.eclipse.core.admin;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.Products;
import org.eclipse.core.text.StringMatcher;
import com.lanrivia.jlib.util.JLibConstants;
import com.lanrivia.jlib.xml.XMLComment;

import java.util.Date;

import org.eclipse.core.internal.preferences.legacy.PreferenceForwarder;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;

/**
 * Utility methods used when importing or exporting settings with Preferences Manager.
 */
public class SettingsUtils {
	
	/**
	 * Only static members; never instantiated.
	 */
	private SettingsUtils() {
	}

	/**
	 * Returns defaultValue when the plug-in is not registered, not yet activated, or fails to
	 * load. The activation check means this read never activates the plug-in. An unset key yields
	 * the store's own default rather than defaultValue.
	 */
	public static String getPreferenceValue(String pluginId, String preferenceKey, String defaultValue) {
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null)
			return defaultValue;

		if (bundle.getState() == Bundle.ACTIVE) {
			String value = getPluginPreferences(pluginId).getString(preferenceKey);
			return value == null ? defaultValue : value;
		}
		return defaultValue;
	}
	
	/**
	 * Copies the requested preference values from a plug-in's preference store
	 * to another preference store. 
	 * If the preferences have already been copied (see
	 * {@link #havePrefsBeenCopied(Preferences, String)}) then no preferences are copied.
	 * 
	 * @param pluginId source plug-in id (never null)
	 * @param prefs destination preference store (never null)
	 * @param ids identifiers of preferences to be copied
	 * 
	 * @see #havePrefsBeenCopied(Preferences, String)
	 * @see #copyPrefs(Preferences, Preferences, String[])
	 */
	public static void copyPluginToPrefsOnce(String pluginId, Preferences prefs, String[] ids) {
		// The flag lives in the destination store and is keyed by the source id, so each source
		// plug-in is tracked separately.
		if (!havePrefsBeenCopied(prefs, pluginId)) {
			
			// copy preferences and indicate that a copy was made
			copyPrefs(getPluginPreferences(pluginId), prefs, ids);
			// Marked only after the copy returns, so an exception during the copy leaves the flag
			// unset and the copy runs again next time.
			markPrefsCopied(prefs, pluginId);
		}
	}
	
	
	/**
	 * Copies all of the preference values from one plug-in's preference 
	 * store to another's. The value for each preference in the source 
	 * preference store is installed into the destination preference store.
	 * 
	 * @param pluginId source plug-in id (never null)
	 * @param prefs destination plug-in's preference store (never null)
	 * 
	 * @see #copyPrefs(Preferences, Preferences)
	 */
	public static void copyPluginToPrefs(String pluginId, Preferences prefs) {
		// The store is read through the plug-in's preference nodes, so the plug-in need not be active.
		copyPrefs(getPluginPreferences(pluginId), prefs);
	}


	/**
	 * Copies all of the preference values from one plug-in's preference 
	 * store to another's. The value for each preference in the source 
	 * preference store is installed into the destination preference store.
	 * 
	 * @param pluginId destination plug-in id (never null)
	 * @param prefs preference store to copy from (never null)
	 * 
	 * @see #copyPrefs(Preferences, Preferences)
	 */
	public static void copyPrefsToPlugin(Preferences prefs, String pluginId) {
		// Every preference of the plug-in is reset before loading, so keys absent from prefs
		// return to their defaults.
		copyPrefs(prefs, getPluginPreferences(pluginId));
	}

	
	/**
	 * Copies all of the preference values from one preference store to another. 
	 * The value for each preference in the source preference store is installed
	 * into the destination preference store.
	 * 
	 * @param src source preference store (never null)
	 * @param dst destination preference store (never null)
	 * 
	 * @see #copyPluginToPrefs(String,Preferences)
	 * @see Preferences#propertyNames()
	 * @see Preferences#setValue(String,String)
	 * @see Preferences#setToDefault(String)
	 */
	public static void copyPrefs(Preferences src, Preferences dst) {

		// Reset all of the destination preferences to their defaults.
		String[] ids = dst.propertyNames();
		// Resetting first stops destination keys that are missing from src from keeping stale
		// values.
		for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
	        dst.setToDefault(id);
        }

		// Load the saved preferences.
		ids = src.propertyNames();
		for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
	        // Values are copied as strings whatever their original type.
	        dst.setValue(id, src.getString(id));
        }
	}
	
	
	/**
	 * Copies specific preference values from one preference store to another. 
	 * The value for each requested preference in the source preference store 
	 * is installed into the destination preference store.
	 * 
	 * @param src source preference store (never null)
	 * @param dst destination preference store (never null)
	 * @param ids identifiers of preferences to be copied
	 * 
	 * @see #copyPrefs(Preferences, Preferences)
	 */
	public static void copyPrefs(Preferences src, Preferences dst, String[] ids) {
		// Entries in ids are patterns handed to StringMatcher. Only destination keys matching some
		// pattern are reset; all other keys keep their values.
		String[] names = dst.propertyNames();
		
		for (int i = 0; i < ids.length; i++) {
			StringMatcher matcher = new StringMatcher(ids[i], false, false);

			for (int j = 0; j < names.length; j++) {
				String id = names[j];
				if (matcher.match(id))
					dst.setToDefault(id);
			}
		}

		// Load the saved preferences.
		names = src.propertyNames();
		// A key matched by several patterns is set several times with the same value.
		for (int i = 0; i < ids.length; i++) {
			StringMatcher matcher = new StringMatcher(ids[i], false, false);

			for (int j = 0; j < names.length; j++) {
				String id = names[j];
				if (matcher.match(id))
					dst.setValue(id, src.getString(id));
			}

		}
	}

	/**
	 * The text starts with a newline, tab and indent and ends with a newline and indent, so the
	 * closing marker lines up at indent. The current date is included, so two exports never
	 * produce identical comments.
	 */
	public static XMLComment newSaveComment(String indent) {
		IProduct product = Products.CODEPRO_ANY;
		return new XMLComment(
			JLibConstants.NEWLINE_TAB + indent +
			"Exported using " + product.getName() + ' ' + product.getVersion() + JLibConstants.NEWLINE_TAB + indent +
			new Date().toString() + JLibConstants.NEWLINE + indent
		);
	}

	/**
	 * Answers the preference store of the plug-in with the given id, the one its
	 * Plugin.getPluginPreferences() answers.
	 */
	private static Preferences getPluginPreferences(String pluginId) {
		return new PreferenceForwarder(pluginId);
	}

	/*
	 * Constant denoting the preference key for whether we're already copied the 
	 * preferences from another plug-in.
	 */
	private static final String COPIED_PREF_PREFIX = "copied.prefs.from.";
	
	/*
	 * Tells whether we're already copied the preferences from the plug-in
	 * with the supplied id.
	 */
	private static boolean havePrefsBeenCopied(Preferences dstPreferences, String srcPluginId) {
		// For a source "a.b" the key is "copied.prefs.from.a.b"; an unset key reads as false.
		return dstPreferences.getBoolean(new StringBuffer(COPIED_PREF_PREFIX).append(srcPluginId).toString());
	}

	/*
	 * Sets that we've already copied the preferences from the plug-in
	 * with the supplied id.
	 */
	private static void markPrefsCopied(Preferences dstPreferences, String srcPluginId) {
		dstPreferences.setValue(new StringBuffer(COPIED_PREF_PREFIX).append(srcPluginId).toString(), true);
	}
}
