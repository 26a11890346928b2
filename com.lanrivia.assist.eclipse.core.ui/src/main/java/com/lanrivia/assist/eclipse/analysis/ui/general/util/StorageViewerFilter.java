/*
 * Hides empty storage locations in a viewer unless the user has chosen to show them. That one flag
 * is kept both in a field and in a preference store under a key built from the view id, so each
 * view keeps its own setting. The constructor registers a default of false and loads the stored
 * value; the setter writes the store and then the field. Stored items and any other elements
 * always pass.
 */
package com.lanrivia.assist.eclipse.analysis.ui.general.util;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class StorageViewerFilter extends ViewerFilter
{
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Instance Fields
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private IPreferenceStore preferenceStore;
	/**
	 * Prefix of the preference key, e.g. view id "a.view" gives the key
	 * "a.view.showEmptyLocations".
	 */
	private String viewId;
	
	/**
	 * Loaded from the store only in the constructor, so later changes made directly to the store
	 * do not reach this field.
	 */
	private boolean showEmptyLocations;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final String SHOW_EMPTY_LOCATIONS = ".showEmptyLocations";
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public StorageViewerFilter(IPreferenceStore preferenceStore, String viewId)
	{
		super();
		
		this.preferenceStore = preferenceStore;
		this.viewId = viewId;
		
		// Set default attributes
		preferenceStore.setDefault(viewId + SHOW_EMPTY_LOCATIONS, false);
		
		// Load preferences
		showEmptyLocations = preferenceStore.getBoolean(viewId + SHOW_EMPTY_LOCATIONS); 
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// Locations

	public boolean getShowEmptyLocations()
	{
		return showEmptyLocations;
	}
	
	public void setShowEmptyLocations(boolean show)
	{
		// Persists the choice first, so a filter built later for the same view id starts with it.
		preferenceStore.setValue(viewId + SHOW_EMPTY_LOCATIONS, show);
		
		showEmptyLocations = show;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ViewerFilter
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		// Locations
		if (element instanceof StorageLocation) return select((StorageLocation) element);
		
		// Items
		if (element instanceof StoredItem) return select((StoredItem) element);
		
		// Else
		return true;
	}
	
	protected boolean select(StorageLocation location)
	{
		// Example: with the flag false, an empty location returns false here and is hidden, while
		// a non-empty one returns true.
		if (this.getShowEmptyLocations()) return true;
		
		return !location.isEmpty();
	}
	
	protected boolean select(StoredItem item)
	{
		// Every item passes; subclasses can override this to filter items.
		return true;
	}
	
}
