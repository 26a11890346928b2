/*
 * Java element location over a method, returned by JavaElementLocationImpl.create for methods.
 */
package com.lanrivia.eclipse.analysis.indexer.locations.java;

import org.eclipse.jdt.core.IMethod;

public class MethodLocation extends JavaElementLocationImpl
{
	public MethodLocation(IMethod method)
	{
		super(method);
	}

	public IMethod getMethod()
	{
		return (IMethod) getJavaElement();
	}
}
