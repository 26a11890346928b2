package com.lanrivia.assist.eclipse.analysis.ui.metrics.event;

/**
 * Encapsulates a preference event object.
 */
public class PreferenceEvent {
    // The preference that this event refers to
    protected String preferenceName;
    
    /**
     * Creates a new preference event.
     * @param preferenceName The preference that this event refers to.
     */
    public PreferenceEvent(String preferenceName) {
        super();
        // The name is stored as given; null is not rejected and would come back from
        // getPreferenceName.
        this.preferenceName = preferenceName;
    }

/**
 * @return Returns the preferenceName.
 */
public String getPreferenceName() {
	return preferenceName;
}
}
