/*
 * Base for viewer filters whose settings can change at runtime, letting listeners register to be
 * told after each change.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ViewerFilter;

public abstract class ConfigurableFilter extends ViewerFilter {
    private ListenerList listeners = new ListenerList();

    public void addFilterSettingsChangedListener(FilterSettingsChangedListener listener) {
        listeners.add(listener);
    }

    public void removeFilterSettingsChangedListener(FilterSettingsChangedListener listener) {
        listeners.remove(listener);
    }

    protected void fireSettingsChanged() {
        // getListeners returns a snapshot array, so a listener may add or remove listeners while
        // being notified without disturbing this loop.
        Object[] items = listeners.getListeners();
        for (int i = 0; i < items.length; i++) {
            FilterSettingsChangedListener listener = (FilterSettingsChangedListener) items[i];
            listener.filterSettingsChanged(this);
        }
    }

}
