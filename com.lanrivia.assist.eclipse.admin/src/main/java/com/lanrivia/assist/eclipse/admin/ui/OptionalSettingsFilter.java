/*
 * Hides optional settings from a viewer. ISettingsObject elements pass only when isOptional() is
 * false, and all other elements pass.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.ISettingsObject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OptionalSettingsFilter
	extends ViewerFilter
{
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (element instanceof ISettingsObject)
			return !((ISettingsObject)element).isOptional();
		return true;
	}

}
