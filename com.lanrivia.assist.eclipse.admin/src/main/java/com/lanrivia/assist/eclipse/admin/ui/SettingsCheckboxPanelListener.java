package com.lanrivia.assist.eclipse.admin.ui;

/**
 * Listener that is notified when the user modifies a set of settings
 * in a checkbox panel.
 */
public interface SettingsCheckboxPanelListener {

    /**
     * Notification that the user has changed the settings in a
     * checkbox panel.
     * 
     * @param event The extended event
     */
    public void settingsChanged( SettingsCheckboxPanelEvent event );
}
