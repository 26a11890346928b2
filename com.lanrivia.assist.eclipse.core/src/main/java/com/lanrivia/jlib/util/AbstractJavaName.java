package com.lanrivia.jlib.util;

import java.io.Serializable;

/**
 * Base class for classes that represent java names.
 */
@SuppressWarnings("serial")
public abstract class AbstractJavaName extends JLibUtils implements Serializable, Comparable
{
	private String theName;



	/**
	 * isValidName is abstract and runs during this constructor, before subclass fields are
	 * initialized. It must therefore not depend on subclass instance state.
	 */
	protected AbstractJavaName( final String name )
		throws JavaSyntaxException
	{
		if ( !isValidName( name ) )
		{
			throw new JavaSyntaxException(
				new StringBuffer()
				.append( "Illegal name '" )
				.append( name )
				.append( "'" )
				.toString() );
		}

		this.theName = name;
	}



	/**
	 * Copying from an existing name skips validation, because the source already passed it.
	 */
	protected AbstractJavaName( final AbstractJavaName name )
	{
		this.theName = name.toString();
	}



	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return theName;
	}



	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(
		final Object object)
	{
		// Ordering is plain string order of the names, consistent with equals. A
		// non-AbstractJavaName argument throws ClassCastException.
		return theName.compareTo( ( (AbstractJavaName)object ).theName );
	}



	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(
		final Object anObject)
	{
		// Only the text is compared, so instances of different subclasses with the same text are
		// equal.
		if ( ( anObject instanceof AbstractJavaName )
			 && ( ( (AbstractJavaName)anObject ).theName.equals( theName ) ) )
		{
			return true;
		}
		return false;
	}



	/**
	 * Checks to see if the given string represents the same name as this object.
	 *
	 * @param anotherString the string comparing to.
	 * @return boolean <code>true</code> if the arguments represent the
	 *         same name; <code>false</code> otherwise.
	 */
	public boolean equalsString(
		final String anotherString)
	{
		return theName.equals( anotherString );
	}



	/**
	 * Checks to see if the given string represents the same name as this object,
	 * ignoring case.
	 *
	 * @param anotherString the string comparing to.
	 * @return boolean <code>true</code> if the arguments represent the
	 *         same name; <code>false</code> otherwise.
	 */
	public boolean equalsStringIgnoreCase(
		final String anotherString)
	{
		// Case-insensitive match is not reflected in hashCode; do not use it as a basis for
		// hashing.
		return theName.equalsIgnoreCase( anotherString );
	}



	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		return theName.hashCode();
	}



	/**
	 * @param string the string to check.
	 * @return boolean True if the string is valid, false otherwise.
	 */
	protected abstract boolean isValidName(final String string);
}
