package com.lanrivia.assist.eclipse.coverage.event;

/**
 * Carries only the name of the changed preference, with no old or new value.
 */
public class PreferenceEvent {
    protected String preferenceName;

    /**
     * Constructor for PreferenceEvent.
     */
    public PreferenceEvent(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    /**
     * Returns the preferenceName.
     * @return String
     */
    public String getPreferenceName() {
        return preferenceName;
    }
}
