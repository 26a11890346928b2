/*
 * Wraps one Java element as an index location whose equality and hash come from the element alone;
 * create picks MethodLocation, TypeLocation or this plain class by the element's kind.
 */
package com.lanrivia.eclipse.analysis.indexer.locations.java;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

public class JavaElementLocationImpl implements JavaElementLocation
{
	private final IJavaElement element;

	public JavaElementLocationImpl(IJavaElement element)
	{
		this.element = element;
	}

	/**
	 * Returns a MethodLocation for a method, a TypeLocation for a type, else a plain location.
	 */
	public static JavaElementLocationImpl create(IJavaElement element)
	{
		if (element instanceof IMethod)
			return new MethodLocation((IMethod) element);
		if (element instanceof IType)
			return new TypeLocation((IType) element);
		return new JavaElementLocationImpl(element);
	}

	public IJavaElement getJavaElement()
	{
		return element;
	}

	public boolean equals(Object object)
	{
		// Any JavaElementLocation over an equal element compares equal, so a MethodLocation and a
		// plain location over the same method are the same key.
		return object instanceof JavaElementLocation && element.equals(((JavaElementLocation) object).getJavaElement());
	}

	public int hashCode()
	{
		return element.hashCode();
	}

	public String toString()
	{
		return element.getElementName();
	}
}
