/*
 * Layers a table of local overrides over a parent Preferences. Every getter reads the local
 * Properties first and falls back to the parent when the name is absent. Every setter compares the
 * new value with the effective one and stores an override only when it differs from the parent's
 * value, dropping the override when it matches; it then sets dirty and fires a change event.
 * Defaults, default names and setDefault all pass straight to the parent. store writes only the
 * overrides, and load is refused.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Preferences;

public class DerivedPreferences extends Preferences
{
	/**
	 * Supplies defaults and fallback values; only the setDefault methods write to it.
	 */
	private Preferences parent;
	/**
	 * Overrides as strings keyed by preference name. The object passed to the constructor is kept
	 * as is, and getLocalProperties returns it, so changes made through either reference show up
	 * here.
	 */
	private Properties	localProperties;

	
	public DerivedPreferences( Preferences parent, Properties localProperties )
	{
		this.parent = parent;
		this.localProperties = localProperties;
	}

	/**
	 * The copy shares the parent but gets its own override table, so setting values on one does
	 * not affect the other.
	 */
	public DerivedPreferences( DerivedPreferences preferences )
	{
		parent = preferences.parent;
		localProperties = preferences.copyLocalProperties();
	}
	
	public Properties getLocalProperties()
	{
		return localProperties;
	}

	/**
	 * Copies only the entries held directly in the table, not defaults chained into the
	 * Properties; keys and values are the same objects.
	 */
	public Properties copyLocalProperties()
	{
		Properties newProperties = new Properties();
		Iterator entries = localProperties.entrySet().iterator();
		while ( entries.hasNext() )
		{
			Map.Entry entry = (Map.Entry) entries.next();
			newProperties.put( entry.getKey(), entry.getValue() );
		}
		return newProperties;
	}

	
	public boolean contains( String name )
	{
		if ( !localProperties.containsKey( name ) && !parent.contains( name ) )
			return false;
		return true;
	}
	
	/**
	 * Clears the inherited dirty flag without writing anything.
	 */
	public void markClean()
	{
		dirty = false;
	}

	
	/**
	 * Only the exact local string "true" counts as true; "TRUE" or "yes" read as false rather than
	 * falling back to the parent.
	 */
	public boolean getBoolean( String name )
	{
		String value = localProperties.getProperty( name );
		if ( value == null )
			return parent.getBoolean( name );
		return value.equals( "true" );
	}

	public void setValue( String name, boolean value )
	{
		// When the value equals the current effective one, nothing happens: no event fires and
		// dirty is left as it was.
		boolean oldValue = getBoolean( name );
		if ( value != oldValue )
		{
			if ( value == parent.getBoolean( name ) )
				localProperties.remove( name );
			else
				localProperties.put( name, value ? "true" : "false" );
			dirty = true;
			firePropertyChangeEvent( name, oldValue ? Boolean.TRUE : Boolean.FALSE, value ? Boolean.TRUE : Boolean.FALSE );
		}
	}

	public boolean getDefaultBoolean( String name )
	{
		return parent.getDefaultBoolean( name );
	}

	/**
	 * Writes the default into the parent, so anything else reading that parent sees it too.
	 */
	public void setDefault( String name, boolean value )
	{
		parent.setDefault( name, value );
	}

	
	public double getDouble( String name )
	{
		String value = localProperties.getProperty( name );
		if ( value == null )
			return parent.getDouble( name );
		// A local value that does not parse yields 0.0 rather than the parent's value; the float,
		// int and long getters do the same with 0.
		return convertToDouble( value, 0.0 );
	}

	public void setValue( String name, double value )
	{
		// NaN is rejected with IllegalArgumentException; the float setter does the same.
		if ( Double.isNaN( value ) )
			throw new IllegalArgumentException();
		double oldValue = getDouble( name );
		if ( value != oldValue )
		{
			if ( value == parent.getDouble( name ) )
				localProperties.remove( name );
			else
				localProperties.put( name, Double.toString( value ) );
			dirty = true;
			firePropertyChangeEvent( name, new Double( oldValue ), new Double( value ) );
		}
	}

	public double getDefaultDouble( String name )
	{
		return parent.getDefaultDouble( name );
	}

	public void setDefault( String name, double value )
	{
		parent.setDefault( name, value );
	}

	private double convertToDouble( String rawPropertyValue, double defaultValue )
	{
		double result = defaultValue;
		if ( rawPropertyValue != null )
		{
			try
			{
				result = Double.parseDouble( rawPropertyValue );
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return result;
	}

	
	public float getFloat( String name )
	{
		String value = localProperties.getProperty( name );
		if ( value == null )
			return parent.getFloat( name );
		return convertToFloat( value, 0f );
	}

	public void setValue( String name, float value )
	{
		if ( Float.isNaN( value ) )
			throw new IllegalArgumentException();
		float oldValue = getFloat( name );
		if ( value != oldValue )
		{
			if ( value == parent.getFloat( name ) )
				localProperties.remove( name );
			else
				localProperties.put( name, Float.toString( value ) );
			dirty = true;
			firePropertyChangeEvent( name, new Float( oldValue ), new Float( value ) );
		}
	}

	public float getDefaultFloat( String name )
	{
		return parent.getDefaultFloat( name );
	}

	public void setDefault( String name, float value )
	{
		parent.setDefault( name, value );
	}

	private float convertToFloat( String rawPropertyValue, float defaultValue )
	{
		float result = defaultValue;
		if ( rawPropertyValue != null )
		{
			try
			{
				result = Float.parseFloat( rawPropertyValue );
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return result;
	}

	
	public int getInt( String name )
	{
		String value = localProperties.getProperty( name );
		if ( value == null )
			return parent.getInt( name );
		return convertToInt( value, 0 );
	}

	public void setValue( String name, int value )
	{
		// Example: the parent holds 4 and there is no override. Setting 8 stores "8" locally and
		// fires 4 to 8. Setting 4 again matches the parent, so the override is removed and the
		// event is 8 to 4.
		int oldValue = getInt( name );
		if ( value != oldValue )
		{
			if ( value == parent.getInt( name ) )
				localProperties.remove( name );
			else
				localProperties.put( name, Integer.toString( value ) );
			dirty = true;
			firePropertyChangeEvent( name, new Integer( oldValue ), new Integer( value ) );
		}
	}

	public int getDefaultInt( String name )
	{
		return parent.getDefaultInt( name );
	}

	public void setDefault( String name, int value )
	{
		parent.setDefault( name, value );
	}

	private int convertToInt( String rawPropertyValue, int defaultValue )
	{
		int result = defaultValue;
		if ( rawPropertyValue != null )
		{
			try
			{
				result = Integer.parseInt( rawPropertyValue );
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return result;
	}
	
	
	public long getLong( String name )
	{
		String value = localProperties.getProperty( name );
		if ( value == null )
			return parent.getLong( name );
		return convertToLong( value, 0L );
	}

	public void setValue( String name, long value )
	{
		long oldValue = getLong( name );
		if ( value != oldValue )
		{
			if ( value == parent.getLong( name ) )
				localProperties.remove( name );
			else
				localProperties.put( name, Long.toString( value ) );
			dirty = true;
			firePropertyChangeEvent( name, new Long( oldValue ), new Long( value ) );
		}
	}

	public long getDefaultLong( String name )
	{
		return parent.getDefaultLong( name );
	}

	public void setDefault( String name, long value )
	{
		parent.setDefault( name, value );
	}

	private long convertToLong( String rawPropertyValue, long defaultValue )
	{
		long result = defaultValue;
		if ( rawPropertyValue != null )
		{
			try
			{
				result = Long.parseLong( rawPropertyValue );
			}
			catch ( NumberFormatException e )
			{
			}
		}
		return result;
	}

	
	public String getString( String name )
	{
		String value = localProperties.getProperty( name );
		if ( value == null )
			return parent.getString( name );
		return value;
	}

	public void setValue( String name, String value )
	{
		String oldValue = getString( name );
		if ( !value.equals( oldValue ) )
		{
			if ( value.equals( parent.getString( name ) ) )
				localProperties.remove( name );
			else
				localProperties.put( name, value );
			dirty = true;
			firePropertyChangeEvent( name, oldValue, value );
		}
	}
	
	public String getDefaultString( String name )
	{
		return parent.getDefaultString( name );
	}

	public void setDefault( String name, String value )
	{
		parent.setDefault( name, value );
	}

	
	/**
	 * Any local entry makes the name non-default, even one whose text matches the parent's
	 * default.
	 */
	public boolean isDefault( String name )
	{
		if ( localProperties.containsKey( name ) )
			return false;
		return parent.isDefault( name );
	}
	
	/**
	 * Goes through setValue, so the override is dropped only if the default string equals the
	 * parent's current string; otherwise the default text is stored as a local override.
	 */
	public void setToDefault( String name )
	{
		setValue( name, getDefaultString( name ) );
	}
	
	
	/**
	 * Removes the override without setting dirty or firing a change event.
	 */
	public void removeLocalProperty( String name )
	{
		localProperties.remove( name );
	}
	
	/**
	 * Local keys come first, then the parent's names; a name present in both is listed twice.
	 */
	public String[] propertyNames()
	{
		ArrayList propertyNames = new ArrayList();
		propertyNames.addAll( localProperties.keySet() );
		String[] parentPropertyNames = parent.propertyNames();
		for ( int i = 0; i < parentPropertyNames.length; i++ )
			propertyNames.add( parentPropertyNames[i] );
		return (String[]) propertyNames.toArray( new String[ propertyNames.size() ] );
	}

	public String[] defaultPropertyNames()
	{
		return parent.defaultPropertyNames();
	}

	/**
	 * Saves only the local overrides in Properties format, then clears dirty; parent values are
	 * not written.
	 */
	public void store( OutputStream out, String header ) throws IOException
	{
		localProperties.save( out, header );
		dirty = false;
	}
	
	public void load( InputStream in ) throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
