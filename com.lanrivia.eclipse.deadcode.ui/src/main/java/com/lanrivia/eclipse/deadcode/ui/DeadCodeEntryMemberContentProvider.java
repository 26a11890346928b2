/*
 * Supplies a flat list of a type's methods. Any input other than an IType, or a type whose methods
 * the Java model cannot read, gives an empty array. Methods have no children, and a method's
 * parent is its declaring type.
 */
package com.lanrivia.eclipse.deadcode.ui;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The methods of a type, for the list beside the project tree.
 */
public class DeadCodeEntryMemberContentProvider implements ITreeContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		try
		{
			if (inputElement instanceof IType)
				return ((IType) inputElement).getMethods();
		}
		catch (JavaModelException exception)
		{
			// no methods to show
		}
		return new IMethod[0];
	}

	public Object[] getChildren(Object parentElement)
	{
		return new Object[0];
	}

	public Object getParent(Object element)
	{
		return element instanceof IMethod ? ((IMethod) element).getDeclaringType() : null;
	}

	public boolean hasChildren(Object element)
	{
		return false;
	}
}
