/*
 * Keeps coverage settings in an Eclipse Preferences store under a key prefix, so several
 * independent sets can share one store. Each key is the prefix followed by a suffix from
 * CodeCoveragePreferenceNames, e.g. "default.versionHistoryCount". The constructor registers
 * defaults for both keys. Each setter writes to the store and then notifies the registered
 * PreferenceListeners. getDefault builds one shared instance over the plugin's preferences with
 * the prefix "default".
 */
package com.lanrivia.assist.eclipse.coverage.preferences;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.event.PreferenceEvent;
import com.lanrivia.assist.eclipse.coverage.event.PreferenceListener;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

import org.eclipse.core.runtime.Preferences;

public class CodeCoveragePreferences implements CodeCoveragePreferenceNames
{
	//////////////////////////////////////////////////
	// Instance Data
	//////////////////////////////////////////////////

	private Preferences preferenceStore;

	private String preferencePrefix;

	/**
	 * Holds PreferenceListener objects in the order they were added; an ArrayList keeps
	 * duplicates, so a listener added twice is called twice, and one remove drops one copy.
	 */
	private ArrayList listeners = new ArrayList();

	/** define only one */
	private static CodeCoveragePreferences DefaultPreferences;

	//////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////

	/**
	 * Constructor for CodeCoveragePreferences.
	 */
	public CodeCoveragePreferences(Preferences preferenceStore, String preferencePrefix)
	{
		this.preferenceStore = preferenceStore;
		this.preferencePrefix = preferencePrefix;
		// Defaults are registered per prefix, so a key that was never written reads as 5 or as an
		// empty location string.
		this.initializeDefaults();
	}

	/**
	 * Method getDefault.
	 * @return CodeCoveragePreferences
	 */
	public static CodeCoveragePreferences getDefault()
	{
		// The instance is created on the first call and reused afterward; this reads the plugin's
		// preferences, so the plugin must already have a default instance.
		if (DefaultPreferences == null)
		{
			DefaultPreferences =  new CodeCoveragePreferences(CodeProCoveragePlugin.getDefault().getPluginPreferences(), "default");
		}
		return DefaultPreferences;
	}

	/**
	 * Method getVersionHistoryCount.
	 */
	public int getVersionHistoryCount()
	{
		String preferenceName = preferencePrefix + VERSION_HISTORY_COUNT;
		return preferenceStore.getInt(preferenceName);
	}

	/**
	 * Method setVersionHistoryCount.
	 */
	public void setVersionHistoryCount(int count)
	{
		String preferenceName = preferencePrefix + VERSION_HISTORY_COUNT;
		preferenceStore.setValue(preferenceName, count);
		// The event carries the suffix without the prefix, matching the constants in
		// CodeCoveragePreferenceNames.
		firePreferenceChangedEvent(VERSION_HISTORY_COUNT);
	}

	/**
	 * Method getCoverageLocations.
	 */
	public String[] getCoverageLocations()
	{
		String preferenceName = preferencePrefix + COVERAGE_DATA_LOCATIONS;
		// This reverses setCoverageLocations, which stores the array as one comma-joined string.
		return StringUtilities.splitString(preferenceStore.getString(preferenceName), ",", false);
	}

	/**
	 * Method setCoverageLocations.
	 */
	public void setCoverageLocations(String[] locations)
	{
		String preferenceName = preferencePrefix + COVERAGE_DATA_LOCATIONS;
		preferenceStore.setValue(preferenceName, StringUtilities.mergeStrings(locations, ","));
		firePreferenceChangedEvent(COVERAGE_DATA_LOCATIONS);
	}

	//////////////////////////////////////////////////
	// Preference Event Support
	//////////////////////////////////////////////////


    public void addPreferenceListener(PreferenceListener listener)
    {
        listeners.add(listener);
    }

    public void removePreferenceListener(PreferenceListener listener)
    {
        listeners.remove(listener);
    }

	protected void firePreferenceChangedEvent(String preferenceName)
	{
		// The event is created at the first listener, so none is made when nobody listens, and
		// every listener gets the same instance.
		PreferenceEvent event = null;

		// size() is read on each pass, so a listener added during dispatch is also called in this
		// round.
		for (int i = 0; i < listeners.size(); i++)
		{
			if (event == null)
			{
				event = new PreferenceEvent(preferenceName);
			}

			((PreferenceListener) listeners.get(i)).preferenceChanged(event);
		}
	}


	//////////////////////////////////////////////////
	// Initialization
	//////////////////////////////////////////////////


	/**
	 * Method initializeDefaults.
	 */
	private void initializeDefaults()
	{
		// setDefault does not overwrite stored values; it only supplies what a get returns when
		// nothing has been set under that key.
		preferenceStore.setDefault(preferencePrefix + VERSION_HISTORY_COUNT, 5);
		preferenceStore.setDefault(preferencePrefix + COVERAGE_DATA_LOCATIONS, "");
	}
}
