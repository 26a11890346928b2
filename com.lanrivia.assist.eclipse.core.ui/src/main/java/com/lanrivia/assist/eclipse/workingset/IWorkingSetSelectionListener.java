package com.lanrivia.assist.eclipse.workingset;

/**
 * Interface for listeners to working set selection events.
 * <p>
 * Listeners should implement this interface and register for selection events
 * with all selection sources (such as {@link ResourceSelectionPanel},
 * {@link WorkingSetSelectionPanel}, and {@link WorkingSetPanel}) that are
 * present in their source UI .
 * </p>
 */
public interface IWorkingSetSelectionListener {
	/**
	 * Notifies that the selection has been changed.
	 *
	 * @param event Describes the changes being made.
	 */
	void selectionChanged(WorkingSetSelectionEvent event);
}
