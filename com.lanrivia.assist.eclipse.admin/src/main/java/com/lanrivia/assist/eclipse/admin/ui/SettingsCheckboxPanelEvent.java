package com.lanrivia.assist.eclipse.admin.ui;

import java.util.EventObject;

/**
 * The extended event that is generated when the settings in a checkbox panel are modified.
 * Currently, this event does not provide any additional information.
 */
public class SettingsCheckboxPanelEvent extends EventObject {

    /**
     * Constructor.
     * 
     * @param source The object that originated this event
     */
    public SettingsCheckboxPanelEvent( Object source ) {
        // The panel passes itself as the source when it fires settingsChanged.
        super( source );
    }
}
