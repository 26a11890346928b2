package com.lanrivia.assist.eclipse.analysis.ui.metrics.event;

/**
 * Listens for a change to a preference.
 */
public interface PreferenceListener {
    
    /**
     * This method is called when a preference changes.
     *
     * @param  event  Contains details of the preference event.
     */
    void preferenceChanged(PreferenceEvent event);
}
