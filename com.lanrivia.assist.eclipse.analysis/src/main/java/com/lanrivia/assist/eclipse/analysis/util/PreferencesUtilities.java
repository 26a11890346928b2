/*
 * Copies a Preferences object. A DerivedPreferences keeps its parent and gets its own override
 * table. Any other object is rebuilt as a new Preferences, with its defaults copied first and its
 * current values after, all as strings.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.core.runtime.Preferences;

/**
 * Static methods for operations on Preferences.
 */
public final class PreferencesUtilities
{
	private PreferencesUtilities()
	{
		//	Private constructor
	}

	/**
	 * Answer a copy of the given Preferences object.
	 */
	public static Preferences copy( Preferences preferences )
	{
		// Only the local overrides are duplicated; the parent stays shared.
		if ( preferences instanceof DerivedPreferences )
			return new DerivedPreferences( (DerivedPreferences) preferences );
		
		Preferences copy = new Preferences();

		String[] names = preferences.defaultPropertyNames();
		for ( int i = 0; i < names.length; i++ )
		{
			String eachName = names[ i ];
			copy.setDefault( eachName, preferences.getDefaultString( eachName ) );
		}

		names = preferences.propertyNames();
		for ( int i = 0; i < names.length; i++ )
		{
			String eachName = names[ i ];
			copy.setValue( eachName, preferences.getString( eachName ) );
		}

		return copy;
	}
}
