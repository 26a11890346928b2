package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.ISettingsObject;
import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SettingsGroupDescriptorFilter extends ViewerFilter
{
	private final SettingsGroup _group;

	/**
	 * C'tor
	 * @param group - A non <code>null</code> {@link SettingsGroup} instance.
	 */
	public SettingsGroupDescriptorFilter ( SettingsGroup group )
	{
		super();

		// Rejects a null group here so select() never has to check it.
		JLibUtils.checkParameter( "group" , group != null );
		_group = group;
	}
	
	/**
	 * Returns the {@link SettingsGroup} object that was supplied during
	 * construction.
	 * @return A non <code>null</code> {@link SettingsGroup} instance.
	 */
	public SettingsGroup getGroup () { return _group; }
	
	/**
	 * {@inheritDoc}
	 */
	public boolean select ( Viewer viewer , Object parentElement , Object element )
	{
		// Keeps non-settings elements and any element whose contains() result is not the
		// Boolean.FALSE constant. A null or TRUE result keeps the element.
		return ! ( element instanceof ISettingsObject ) || _group.contains( (ISettingsObject)element ) != Boolean.FALSE;
	}
}
