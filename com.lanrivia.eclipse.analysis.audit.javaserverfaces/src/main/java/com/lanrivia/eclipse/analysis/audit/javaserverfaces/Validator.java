/*
 * Holds a validator's fully qualified class name together with its attributes, each pairing a name
 * with a fully qualified class name; all values are set once by the constructors.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

public class Validator
{
	public static class Attribute
	{
		private final String _name;
		private final String _fullClassName;
		
		public Attribute(final String name,final String fullClassName)
		{
			_name = name;
			_fullClassName = fullClassName;
		}
		
		public String getName()
		{ return _name; }

		public String getFullClassName()
		{ return _fullClassName; }
	}
	
	private final String _fullClassName;
	private final Attribute[] _attributes;
	
	public Validator(final String fullClassName,final Attribute[] attributes)
	{
		_fullClassName = fullClassName;
		// The array is kept by reference, so getAttributes returns the caller's own array.
		_attributes = attributes;
	}
	
	public String getFullClassName()
	{ return _fullClassName; }
	
	public Attribute[] getAttributes()
	{ return _attributes; }
}
