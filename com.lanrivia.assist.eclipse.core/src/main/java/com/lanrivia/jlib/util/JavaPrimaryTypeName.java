/*
 * Unqualified class or interface name with shared constants for common platform types. Each
 * constant is built through JavaIdentifier.createOrDie, so a literal that failed validation would
 * raise a LoggedRuntimeException while the class initialises instead of a checked
 * JavaSyntaxException.
 */
package com.lanrivia.jlib.util;

/**
 * An unqualified Java Reference type name (e.g., "String").
 */
public class JavaPrimaryTypeName extends JavaReferenceTypeName
{
	
	/**
	 * Placeholder for an unresolved type; it has the same text as JavaReferenceTypeName.UNKNOWN
	 * but is a separate instance.
	 */
	public static final JavaPrimaryTypeName UNKNOWN = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("_Unknown_Type_"));

	public static final JavaPrimaryTypeName CLASS = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("Class"));

	public static final JavaPrimaryTypeName STRING = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("String"));

	public static final JavaPrimaryTypeName OBJECT = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("Object"));

	public static final JavaPrimaryTypeName CLONEABLE = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("Cloneable"));

	public static final JavaPrimaryTypeName RUNTIME_EXCEPTION = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("RuntimeException"));

	public static final JavaPrimaryTypeName THROWABLE = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("Throwable"));

	public static final JavaPrimaryTypeName ERROR = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("Error"));

	public static final JavaPrimaryTypeName SERIALIZABLE = new JavaPrimaryTypeName(
					JavaIdentifier.createOrDie("Serializable"));

	/**
	 * Callers holding a JavaIdentifier can use the other constructor and avoid handling
	 * JavaSyntaxException.
	 */
	public JavaPrimaryTypeName(String string) throws JavaSyntaxException
	{
		super(string);
	}
	
	public JavaPrimaryTypeName(JavaIdentifier name)
	{
		super(name);
	}

}
