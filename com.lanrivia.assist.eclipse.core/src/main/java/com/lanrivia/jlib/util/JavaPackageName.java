package com.lanrivia.jlib.util;

/**
 * Instances of this class represent strings of syntactically correct
 * Java package names.  Possible values include "" (the default package), 
 * "java", and "java.util"). Note that not all of the elements of
 * a JavaPackageName have to exist for the JavaQualifiedTypeName
 * to exist. 
 */
public class JavaPackageName extends AbstractJavaName
{
	/**
	 * Placeholder package used when the real package is not known.
	 */
	public static final JavaPackageName UNKNOWN = createInstance("_Unknown_Package_");
	
	public static final JavaPackageName JAVA_LANG = createInstance("java.lang");

	public static final JavaPackageName JAVA_IO = createInstance("java.io");

	/**
	 * The empty name denotes the default package; isDefaultPackage tests for it.
	 */
	public static final JavaPackageName DEFAULT = createInstance("");
	
	public JavaPackageName(String name) throws JavaSyntaxException
	{
		super(name);		
	}
	
	public JavaPackageName(JavaIdentifier name)
	{
		super(name);
	}

	public boolean isDefaultPackage()
	{
		return toString().equals("");
	}
	
	/**
	 * Throws IllegalStateException for the default package.
	 */
	public JavaPackageName getParentPackageName()
	{
		checkState("Not default package", /*hasParent*/ !isDefaultPackage());
		try
		{
			return new JavaPackageName(JavaSpec.getQualifiedPartOf(toString()));
		}
		catch (JavaSyntaxException e)
		{
			throw new LoggedRuntimeException(
				"Mysteriously unable to determine parent of '" + toString() + "'");
		}
	}
	
	/**
	 * The default package never has a parent. Otherwise the comparison is by string.
	 */
	public boolean isDirectParentOf(JavaPackageName child)
	{
		if (child.isDefaultPackage())
			return false;
		return JavaSpec.getQualifiedPartOf(child.toString()).equals(toString());
	}
	
	public final String getLastElementString()
	{
		return JavaSpec.getUnqualifiedPartOf(toString());
	}

	/**
	 * "java" plus "util" gives "java.util"; appending to the default package gives just the
	 * identifier.
	 */
	public final JavaPackageName appendIdentifier(JavaIdentifier identifier)
	{
		checkParameter("identifier", identifier != null);
		if (isDefaultPackage())
			return new JavaPackageName(identifier); // Avoid leading "."
		return createInstance(toString() + '.' + identifier.toString());
	}
	
	protected boolean isValidName(String name)
	{ 
		return JavaSpec.isPackageName(name, true);
	}
	
	/**
	 * Used for the constants, whose literals are expected to validate; failure becomes unchecked.
	 */
	private static JavaPackageName createInstance(String string)
	{
		try
		{
			return new JavaPackageName(string);
		}
		catch (JavaSyntaxException e)
		{
			throw new LoggedRuntimeException(
				"Mysteriously unable to create instance named '" + string + "'");
		}
	}
	
	
}
