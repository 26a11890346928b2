package com.lanrivia.assist.eclipse.coverage.ui.event;

/**
 * Listens for changes to UI specific preferences.
 */
public interface UIPreferenceListener
{
	/**
	 * Notifies listeners that a preference has changed.
	 * 
	 * @param event the event to notify listeners
	 */
	public void preferenceChanged(UIPreferenceEvent event);
}
