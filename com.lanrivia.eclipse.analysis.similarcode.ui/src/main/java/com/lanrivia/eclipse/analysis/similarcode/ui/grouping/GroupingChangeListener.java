package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

/**
 * Listener for notifications when the grouping is changed.
 */
public interface GroupingChangeListener {
	
	/**
	 * Called when grouping changed.
	 */
	void groupingChanged();

}
