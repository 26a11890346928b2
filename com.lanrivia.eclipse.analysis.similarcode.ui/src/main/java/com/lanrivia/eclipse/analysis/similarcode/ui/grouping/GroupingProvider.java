package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

/**
 * Provides the current grouping method and notifies listeners of changes.
 */
public interface GroupingProvider {

	/**
	 * @return the current grouping method
	 */
	public GroupingMethod getGroupingMethod();
	
	/**
	 * Set the grouping method
	 * 
	 * @param method the new method to install
	 */
	public void setGroupingMethod(GroupingMethod method);
	
	/**
	 * Add a grouping change listener.
	 * 
	 * @param listener the new listener to install
	 */
	public void addGroupingChangeListener(GroupingChangeListener listener);
}
