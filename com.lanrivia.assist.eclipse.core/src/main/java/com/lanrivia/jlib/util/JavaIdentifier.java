package com.lanrivia.jlib.util;

/**
 * A string valued type with constraints required of a Java name.
 * Checks that a source code identifier is valid.
 */
public class JavaIdentifier extends AbstractJavaName
{
	public JavaIdentifier(String aName) throws JavaSyntaxException
	{
		super(aName);
	}
	
	public JavaIdentifier(JavaIdentifier aName)
	{
		super(aName);
	}
	
	/**
	 * Returns true if the specified identifier is equal
	 * to the receiver, ignoring case, otherwise returns false.
	 */
	
	public boolean equalsIgnoreCase(JavaIdentifier other)
	{
		return equalsStringIgnoreCase(other.toString());
	}

	
	/**
	 * Meant for names known to be valid. A syntax error becomes an unchecked exception, and the
	 * original exception is not attached.
	 */
	public static JavaIdentifier createOrDie(String string)
	{
		try
		{
			return new JavaIdentifier(string);
		}
		catch (JavaSyntaxException e)
		{
			throw new LoggedRuntimeException(
				"Mysteriously unable to create instance named '" + string + "'");
		}
	}

	/**
	 * Accepts exactly what JavaSpec.isIdentifier accepts.
	 */
	protected boolean isValidName(String aName)
	{
		return JavaSpec.isIdentifier(aName, true);
	}

}
