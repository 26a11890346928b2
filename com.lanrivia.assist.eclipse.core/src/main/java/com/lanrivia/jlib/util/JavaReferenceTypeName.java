/*
 * Identifier naming a class or interface, with a factory that turns the checked syntax failure
 * into a LoggedRuntimeException for strings the caller expects to be valid.
 */
package com.lanrivia.jlib.util;

/**
 * Identifier-values for classes and interface types.
 */
public class JavaReferenceTypeName extends JavaIdentifier
{	
	/**
	 * Built via createOrDie so the static initialiser needs no checked exception handling.
	 */
	public static final JavaReferenceTypeName UNKNOWN = new JavaReferenceTypeName(
					JavaIdentifier.createOrDie("_Unknown_Type_"));

	public JavaReferenceTypeName(String string) throws JavaSyntaxException
	{
		super(string);
	}
	
	public JavaReferenceTypeName(JavaIdentifier name)
	{
		super(name);
	}

	public static JavaReferenceTypeName createInstanceOrDie(String string)
	{
		try
		{
			return new JavaReferenceTypeName(string);
		}
		catch (JavaSyntaxException e)
		{
			throw new LoggedRuntimeException(
				"Mysteriously unable to create instance named '" + string + "'");
		}
	}
}
