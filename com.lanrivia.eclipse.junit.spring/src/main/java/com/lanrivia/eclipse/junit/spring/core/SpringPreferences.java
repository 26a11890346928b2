/*
 * Singleton that reads and writes two Spring-related settings through the preference store
 * returned by CodeProJUnit.getDefault(). It keeps no state of its own, so each getter reflects the
 * store's current value and each setter writes straight to the store.
 */
package com.lanrivia.eclipse.junit.spring.core;

import com.lanrivia.assist.eclipse.junit.CodeProJUnit;

public class SpringPreferences
{
	/**
	 * Keys for the two stored settings; renaming either key leaves any value already saved under
	 * the old key unread.
	 */
	private static final String SPRING_SUPPORT_ENABLED        = "springSupportEnabled";
	private static final String SPRING_TEST_LIBRARY_LOCATION = "springLibraryLocation";

	private static final SpringPreferences UniqueInstance = new SpringPreferences();

	public static SpringPreferences getInstance()
	{
		return UniqueInstance;
	}

	private SpringPreferences()
	{
	}

	public boolean getSpringSupportEnabled()
	{
		return CodeProJUnit.getDefault().getPreferenceStore().getBoolean(SPRING_SUPPORT_ENABLED);
	}

	public void setSpringSupportEnabled(boolean value)
	{
		CodeProJUnit.getDefault().getPreferenceStore().setValue(SPRING_SUPPORT_ENABLED, value);
	}

	public String getSpringTestLibraryLocation()
	{
		return CodeProJUnit.getDefault().getPreferenceStore().getString(SPRING_TEST_LIBRARY_LOCATION);
	}

	public void setSpringTestLibraryLocation(String libraryLocation)
	{
		CodeProJUnit.getDefault().getPreferenceStore().setValue(SPRING_TEST_LIBRARY_LOCATION, libraryLocation);
	}
}
