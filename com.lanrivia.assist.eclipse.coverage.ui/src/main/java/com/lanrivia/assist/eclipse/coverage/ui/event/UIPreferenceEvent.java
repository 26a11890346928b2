package com.lanrivia.assist.eclipse.coverage.ui.event;

/**
 * Notifies listeners that a UI preference has changed.
 */
public class UIPreferenceEvent
{
	/**
	 * Set once by the constructor and only read afterwards through getPreferenceName.
	 */
	protected String preferenceName;
	
	
	/**
	 * Creates a new preference event.
	 */
	public UIPreferenceEvent(String preferenceName)
	{
		this.preferenceName = preferenceName;
	}
	
	
	/**
	 * Retrieves the preference name.
	 * 
	 * @return the preferenceName
	 */
	public String getPreferenceName()
	{
		return preferenceName; 
	}
}
