package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.jface.action.Action;

/**
 * Action that switches the matches list into a particular view.
 */
public class SetGroupingMethodAction extends Action implements GroupingChangeListener {
	
	private GroupingMethod groupingMethod;
	private GroupingProvider groupingProvider;
	
	/**
	 * Create a new action.
	 * @param provider the provider of the information
	 * @param text The text that will appear in a menu 
	 * @param id the ID of the action.
	 * @param method the grouping method
	 * 
	 * <p>
	 * The action observes the provider and is checked
	 * while its grouping method is the provider's current one.
	 * </p>
	 */
	public SetGroupingMethodAction(
			GroupingProvider provider, 
			String text, 
			String id, 
			GroupingMethod method) {
		
		// The action is a radio-style item. Its checked state is driven by update rather than set
		// directly.
		super(text,AS_RADIO_BUTTON);
		// Set specific properties
		setId(id);
		setToolTipText(text); 		// This is redundant (same as text)
		setImageDescriptor(SCAnalyzerUIPlugin.getImageDescriptor("elcl16/group_by_"+method.getKeyword()+".gif"));
		
		groupingMethod = method;	
		groupingProvider = provider;
		// The listener is registered before the first update, so both the initial state and later
		// changes come from the provider.
		groupingProvider.addGroupingChangeListener(this);
		update();
	}
	
	/**
	 * @return the grouping method of this action
	 */
	public GroupingMethod getGroupingMethod() {
		return groupingMethod;
	}
	
	/**
	 * Set the grouping method when run.
	 */
	public void run() {
		// The method is set only when this action is checked and the method really differs. An
		// unchecking run or a repeated selection therefore changes nothing.
		if (isChecked() && groupingMethod != groupingProvider.getGroupingMethod()) {
			groupingProvider.setGroupingMethod(this.groupingMethod);
		}
	}
	
	/**
	 * Update the checked state of this action.
	 */
	public void update() {
		// An identity comparison is enough because grouping methods are shared constants.
		setChecked(groupingMethod == groupingProvider.getGroupingMethod());
	}
	
	/**
	 * Update the checked state when the grouping changes.
	 */
	public void groupingChanged() {
		update();
	}
}
