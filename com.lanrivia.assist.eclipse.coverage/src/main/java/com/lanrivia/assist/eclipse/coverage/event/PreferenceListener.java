/*
 * Declares one callback that receives a PreferenceEvent carrying a preference name.
 */
package com.lanrivia.assist.eclipse.coverage.event;

public interface PreferenceListener {
    public void preferenceChanged(PreferenceEvent event);
}
