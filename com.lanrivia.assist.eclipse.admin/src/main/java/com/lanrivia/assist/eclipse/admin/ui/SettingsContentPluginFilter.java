/*
 * Viewer filter that hides PluginSettings entries with nothing behind them and keeps every other
 * element.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.PluginSettings;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SettingsContentPluginFilter extends ViewerFilter 
{
	/**
	 * {@inheritDoc}
	 */
	public boolean select ( Viewer viewer , Object parentElement , Object element )
	{
		if ( element instanceof PluginSettings )
		{
			PluginSettings settings = (PluginSettings)element;
			// Both conditions must hold for an entry to be hidden: an extension alone, or an
			// existing store file alone, keeps it visible.
			if ( settings.getExtension() == null && ! settings.getPrefStoreLocation().toFile().exists() )
			{
				return false;
			}
		}
		return true;
	}

}
