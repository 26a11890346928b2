/*
 * Supplies a JFace tree viewer whose input is an Object array. That array gives the top-level
 * elements, and ISettingsObject nodes supply their own children and parents. The last input array
 * is kept so that parentless nodes resolve to it, which means inputChanged must run before
 * getParent returns a useful root.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.ISettingsObject;
import com.lanrivia.assist.eclipse.core.ui.tree.FilteredContentProvider;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SettingsContentProvider extends FilteredContentProvider implements ITreeContentProvider
{
	/** A shared value to avoid allocating zero length arrays. */
	private static final Object[] NO_OBJECTS = new Object[0];

	private Object[]              _root      = NO_OBJECTS;
	
	/**
	 * {@inheritDoc}
	 */
	public void inputChanged ( Viewer viewer , Object oldInput , Object newInput )
	{
		if ( newInput instanceof Object[] )
		{
			// The array reference is held as is, not copied.
			_root = (Object[])newInput;
		}
		else
		{
			// Any input that is not an array, including null, leaves an empty root.
			_root = NO_OBJECTS;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object[] getChildren ( Object parentElement )
	{
		if ( parentElement instanceof Object[] )
		{
			return (Object[])parentElement;
		}
		
		if ( parentElement instanceof ISettingsObject )
		{
			return ((ISettingsObject)parentElement).getChildren();
		}
		
		return NO_OBJECTS;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getParent ( Object element )
	{
		Object result = null;
		
		if ( element instanceof ISettingsObject )
		{
			result = ((ISettingsObject)element).getParent();
			if ( result != null )
			{
				return result;
			}
		}
		
		// Elements with no parent, or elements that are not an ISettingsObject at all, report the
		// input array as their parent, which matches what getElements returned for that input.
		return _root;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements ( Object inputElement )
	{
		return getChildren( inputElement );
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose ()
	{
		// Nothing to dispose.
	}

}
