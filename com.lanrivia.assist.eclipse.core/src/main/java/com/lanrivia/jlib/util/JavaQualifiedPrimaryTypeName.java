/*
 * Immutable value pairing a package name with an unqualified type name. Equality, hashing and
 * ordering all combine both parts, and the text form comes from JavaSpec.makeQualifiedName.
 */
package com.lanrivia.jlib.util;

import java.io.Serializable;

/**
 * All Primary Type names in the system are represented in relation
 * to packages where they reside or are located within.
 */
public class JavaQualifiedPrimaryTypeName implements Serializable, Comparable
{
 	private final JavaPrimaryTypeName _typeName;
	private final JavaPackageName _packageName;
	
	public JavaQualifiedPrimaryTypeName(JavaPackageName thePackage, JavaPrimaryTypeName thePrimaryTypeName)
	{
		_typeName = thePrimaryTypeName;
		_packageName = thePackage;
	}

	public JavaPackageName getPackageName()
	{
		return _packageName;
	}

	public JavaPrimaryTypeName getPrimaryTypeName()
	{
		return _typeName;
	}

	public boolean equals(Object otherObject)
	{
		if (!(otherObject instanceof JavaQualifiedPrimaryTypeName))
			return false;
		JavaQualifiedPrimaryTypeName lhs = (JavaQualifiedPrimaryTypeName)otherObject;
		if (_packageName.equals(lhs._packageName)
			&& _typeName.equals(lhs._typeName))
				return true;
		return false;
	}
	
	/**
	 * Compares against the toString text, so the argument must be in the exact qualified form that
	 * makeQualifiedName produces.
	 */
	public boolean equalsString(String string)
	{
		return toString().equals(string);
	}
	
	public int hashCode()
	{
		// XOR of the two part hashes gives equal objects equal hashes, consistent with equals.
		return _packageName.hashCode() ^ _typeName.hashCode(); 
	}

	public int compareTo(Object rhs)
	{
		// Orders by package first and only then by type name; an argument of another type throws
		// ClassCastException.
		JavaQualifiedPrimaryTypeName rhsQualified = (JavaQualifiedPrimaryTypeName)rhs;
		int intResult = _packageName.compareTo(rhsQualified._packageName);
		return (intResult != 0) 
					? intResult :
					_typeName.compareTo(rhsQualified._typeName);
	}
	
	public String toString()
	{
		return JavaSpec.makeQualifiedName(_packageName.toString(), _typeName.toString()); 
	}
}
