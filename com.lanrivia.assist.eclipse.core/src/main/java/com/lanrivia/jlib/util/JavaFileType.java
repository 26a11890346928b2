package com.lanrivia.jlib.util;

/**
 * An enumeration of Java file types: SOURCE or CLASS.
 */
public class JavaFileType extends Ordinal
{
	public static final JavaFileType SOURCE = new JavaFileType(".java");
	
	public static final JavaFileType CLASS = new JavaFileType(".class");

	/**
	 * Private constructor: SOURCE and CLASS are the only instances, so identity comparison is
	 * enough.
	 */
	private JavaFileType(String fileExtension)
	{
		super(fileExtension);
	}
}
