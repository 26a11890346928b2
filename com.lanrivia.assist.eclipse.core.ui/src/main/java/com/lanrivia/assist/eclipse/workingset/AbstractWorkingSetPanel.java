package com.lanrivia.assist.eclipse.workingset;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class for selection controls.
 */
class AbstractWorkingSetPanel extends Composite {
	private ArrayList _listeners;
	
	/**
	 * Build a new panel.
	 *
	 * @param parent The parent of this panel.
	 * @param style The style of this panel.
	 */
	public AbstractWorkingSetPanel(Composite parent, int style) {
		super(parent, style);
		_listeners = new ArrayList();
	}
		
	/**
	 * Add a listener for panel selection changes.
	 *
	 * @param listener The listener to add.
	 */
	public void addWorkingSetSelectionListener(IWorkingSetSelectionListener listener) {
		// Duplicate registrations are ignored, so each listener is notified at most once per
		// event.
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);			
		}
	}
	
	/**
	 * Remove a listener for panel selection changes.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeWorkingSetSelectionListener(IWorkingSetSelectionListener listener) {
		_listeners.remove(listener);
	}
    	
    /**
     * Fires a selections changed event to all listeners.
     */
    public void fireSelectionChanged() {
        WorkingSetSelectionEvent event = null;
        int listenerCount = _listeners.size();
        
        for (int i = 0; i < listenerCount; i++) {
            // The event is built only when at least one listener is registered, and every listener
            // receives that same instance.
            if (event == null) {
                event = new WorkingSetSelectionEvent(this);
            }
           
            ((IWorkingSetSelectionListener)_listeners.get(i)).selectionChanged(event);
        }
    }
}
