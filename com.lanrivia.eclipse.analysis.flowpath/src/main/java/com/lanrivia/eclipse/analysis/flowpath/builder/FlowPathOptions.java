package com.lanrivia.eclipse.analysis.flowpath.builder;

import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * A FlowPathOptions instance is used to configure the behavior of the FlowPathBuilder class.
 * <p>
 * Configuration items include:
 * <ul>
 * <li>the maximum number of flow paths permitted per method before the method will not be analyzed
 * <li>whether control-flow paths will include switch labels
 * <li>identifying methods for which control-flow paths should be inlined
 * </ul>
 * <p>
 * The default configuration is as follows:
 * <ul>
 * <li>4096 for the maximum number of paths</li>
 * <li>false for recognizing switch labels</li>
 * <li>false for inlining</li>
 * </ul>
 * </p>
 */
public class FlowPathOptions {
	/**
	 * Default of 4096 paths; no range check is made here, so any int is stored as given.
	 */
	private int maximumPathCount = 4096;
	/**
	 * Off by default, so switch labels are ignored unless a caller turns them on.
	 */
	private boolean recognizeSwitchLabels = false;
	
	/**
	 * Get the maximum number of paths.
	 * @return the maximum number of paths permitted before a method's
	 * flow paths will not be analyzed.
	 */
	public int getMaximumPathCount() {
		return maximumPathCount;
	}
	
	/**
	 * Set the maximum number of paths.
	 * @param maximum the maximum number of paths permitted before a method's
	 * flow paths will not be analyzed.
	 */
	public void setMaximumPathCount(int maximum) {
		// Stored without validation; zero or negative values pass through unchanged.
		maximumPathCount = maximum;
	}
	
	/**
	 * Indicate whether a method should be inlined.
	 * @param method the declaration for the method to be inlined.
	 * <p>
	 * The default implementation will always return false.  Override this method to get
	 * a different result.
	 * </p>
	 * @return true if the method should be inlined; false if not.
	 */
	    public boolean getInline(MethodDeclaration method){
	    	// Never inlines unless a subclass overrides this; the method argument is ignored here.
	    	return false;
	    }

	/**
	 * Return whether switch labels should be recognized when computing control-flow paths.
	 * <p>
	 * By default this is false; use <code>setRecognizeSwitchLabels</code> to change it.
	 * </p>
	 * @return true to recognize switch value paths; false to ignore switch value paths.
	 */
	public boolean getRecognizeSwitchLabels() {
		return recognizeSwitchLabels;
	}
	
	/**
	 * Set whether switch labels should be recognized when computing control-flow paths.
	 * @param recognize true to recognize switch value paths; false to ignore switch value paths.
	 */
	public void setRecognizeSwitchLabels(boolean recognize) {
		recognizeSwitchLabels = recognize;
	}
}
