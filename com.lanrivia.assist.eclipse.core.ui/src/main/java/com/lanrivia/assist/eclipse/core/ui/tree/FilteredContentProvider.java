package com.lanrivia.assist.eclipse.core.ui.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A tree content provider that knows the filters of its viewer, so that an element whose children
 * are all filtered out shows no expand control.
 */
public abstract class FilteredContentProvider
{
	private final List<ViewerFilter> filters = new ArrayList<ViewerFilter>();

	public abstract Object[] getChildren(Object parentElement);

	public void addFilter(ViewerFilter filter)
	{
		if (!filters.contains(filter))
			filters.add(filter);
	}

	public void removeFilter(ViewerFilter filter)
	{
		filters.remove(filter);
	}

	public void setFilters(ViewerFilter[] newFilters)
	{
		filters.clear();
		for (int i = 0; i < newFilters.length; i++)
			addFilter(newFilters[i]);
	}

	/**
	 * @return whether any child of the element passes every filter
	 */
	public boolean hasChildren(Object element)
	{
		Object[] children = getChildren(element);
		for (int i = 0; i < children.length; i++) {
			boolean selected = true;
			for (int f = 0; f < filters.size() && selected; f++)
				selected = filters.get(f).select(null, element, children[i]);
			if (selected)
				return true;
		}
		return false;
	}
}
