/*
 * Wraps an org.eclipse.core.runtime.Preferences object so it can be used where a JFace
 * IPreferenceStore is expected. The getters, default setters and value setters each forward
 * one-to-one to the same-named, same-typed method of the wrapped object. Stored values, defaults
 * and the dirty state therefore all live in that object. The only state here is the Preferences
 * reference given to the constructor.
 */
package com.lanrivia.assist.eclipse.core.ui.preferences;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * This adapter class provides implementations for all
 * methods in the <code>IPreferenceStore</code> interface.
 */
public class PreferenceStoreAdapter implements IPreferenceStore
{
	/**
	 * The single backing store that each forwarding method dereferences, so it must be non-null
	 * before any of them is called.
	 */
	private Preferences prefs;
	
	/**
	 * Keeps the given object by reference with no null check and no copy, so changes made through
	 * this adapter and changes made directly on prefs are seen by both.
	 */
	public PreferenceStoreAdapter(Preferences prefs) {
		super();
		this.prefs = prefs;
	}
	

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#addPropertyChangeListener(IPropertyChangeListener)
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener)
	{
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#contains(String)
	 */
	public boolean contains(String name)
	{
		// Delegates the presence check to the wrapped store, which decides whether a key that has
		// only a default counts as present.
		return prefs.contains(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#firePropertyChangeEvent(String, Object, Object)
	 */
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue)
	{
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getBoolean(String)
	 */
	public boolean getBoolean(String name)
	{
		// Lookup, string-to-type conversion and the result for an absent or unparsable key are all
		// those of Preferences.getBoolean; the numeric and string getters below work the same way.
		return prefs.getBoolean(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultBoolean(String)
	 */
	public boolean getDefaultBoolean(String name)
	{
		// Reads only the registered default, ignoring any current value written through setValue
		// or putValue.
		return prefs.getDefaultBoolean(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultDouble(String)
	 */
	public double getDefaultDouble(String name)
	{
		return prefs.getDefaultDouble(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultFloat(String)
	 */
	public float getDefaultFloat(String name)
	{
		return prefs.getDefaultFloat(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultInt(String)
	 */
	public int getDefaultInt(String name)
	{
		return prefs.getDefaultInt(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultLong(String)
	 */
	public long getDefaultLong(String name)
	{
		return prefs.getDefaultLong(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultString(String)
	 */
	public String getDefaultString(String name)
	{
		return prefs.getDefaultString(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getDouble(String)
	 */
	public double getDouble(String name)
	{
		return prefs.getDouble(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getFloat(String)
	 */
	public float getFloat(String name)
	{
		return prefs.getFloat(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getInt(String)
	 */
	public int getInt(String name)
	{
		return prefs.getInt(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getLong(String)
	 */
	public long getLong(String name)
	{
		return prefs.getLong(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#getString(String)
	 */
	public String getString(String name)
	{
		return prefs.getString(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#isDefault(String)
	 */
	public boolean isDefault(String name)
	{
		// True when the key's current value equals its default in the wrapped store, for example
		// right after setToDefault.
		return prefs.isDefault(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#needsSaving()
	 */
	public boolean needsSaving()
	{
		// Reflects the wrapped store's dirty flag, which its setters raise; this adapter keeps no
		// flag of its own.
		return prefs.needsSaving();
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#putValue(String, String)
	 */
	public void putValue(String name, String value)
	{
		// Takes the same path as setValue(String, String) below, so both end in
		// Preferences.setValue with identical effects.
		prefs.setValue(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#removePropertyChangeListener(IPropertyChangeListener)
	 */
	public void removePropertyChangeListener(IPropertyChangeListener listener)
	{
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(String, double)
	 */
	public void setDefault(String name, double value)
	{
		// Java picks the double overload of Preferences.setDefault from the declared parameter
		// type, so a default stored here is read back with getDefaultDouble; the float, int, long,
		// String and boolean overloads below follow the same pattern.
		prefs.setDefault(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(String, float)
	 */
	public void setDefault(String name, float value)
	{
		prefs.setDefault(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(String, int)
	 */
	public void setDefault(String name, int value)
	{
		prefs.setDefault(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(String, long)
	 */
	public void setDefault(String name, long value)
	{
		prefs.setDefault(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(String, String)
	 */
	public void setDefault(String name, String defaultObject)
	{
		prefs.setDefault(name, defaultObject);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(String, boolean)
	 */
	public void setDefault(String name, boolean value)
	{
		prefs.setDefault(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setToDefault(String)
	 */
	public void setToDefault(String name)
	{
		// Makes later getters return the registered default again; for example, after
		// setDefault(name, 5) and setValue(name, 9), getInt(name) returns 5.
		prefs.setToDefault(name);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setValue(String, double)
	 */
	public void setValue(String name, double value)
	{
		// Each typed setValue stores through the matching Preferences overload, and reading a name
		// with a different type than it was written with is converted by Preferences, not here.
		prefs.setValue(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setValue(String, float)
	 */
	public void setValue(String name, float value)
	{
		prefs.setValue(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setValue(String, int)
	 */
	public void setValue(String name, int value)
	{
		prefs.setValue(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setValue(String, long)
	 */
	public void setValue(String name, long value)
	{
		prefs.setValue(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setValue(String, String)
	 */
	public void setValue(String name, String value)
	{
		prefs.setValue(name, value);
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferenceStore#setValue(String, boolean)
	 */
	public void setValue(String name, boolean value)
	{
		prefs.setValue(name, value);
	}
}
