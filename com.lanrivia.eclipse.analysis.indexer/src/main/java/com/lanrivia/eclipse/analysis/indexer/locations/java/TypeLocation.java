/*
 * Java element location over a type, returned by JavaElementLocationImpl.create for types.
 */
package com.lanrivia.eclipse.analysis.indexer.locations.java;

import org.eclipse.jdt.core.IType;

public class TypeLocation extends JavaElementLocationImpl
{
	public TypeLocation(IType type)
	{
		super(type);
	}

	public IType getType()
	{
		return (IType) getJavaElement();
	}
}
