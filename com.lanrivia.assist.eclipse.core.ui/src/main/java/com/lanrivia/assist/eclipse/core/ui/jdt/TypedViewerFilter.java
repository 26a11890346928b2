package com.lanrivia.assist.eclipse.core.ui.jdt;

/**
 * Shows only elements of the accepted types: JDT's filter under the name the callers use.
 */
public class TypedViewerFilter extends org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter
{
	public TypedViewerFilter(Class[] acceptedTypes)
	{
		super(acceptedTypes);
	}
}
