/*
 * Gives out one shared, stateless instance; the private constructor makes getInstance the only way
 * in.
 */
package com.lanrivia.eclipse.analysis.dataflow.decoration;

public class TypeDecoration
{
	private static final TypeDecoration instance = new TypeDecoration();

	private TypeDecoration()
	{

	}

	/**
	 * Return the shared instance.
	 */
	public static TypeDecoration getInstance()
	{
		return instance;
	}


}
