package com.lanrivia.assist.eclipse.core.ui.jdt;

/**
 * Accepts a selection of elements of the accepted types: JDT's validator under the name the
 * callers use.
 */
public class TypedElementSelectionValidator extends org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator
{
	public TypedElementSelectionValidator(Class[] acceptedTypes, boolean allowMultipleSelection)
	{
		super(acceptedTypes, allowMultipleSelection);
	}
}
