package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * Interface to implement to add support for
 * new analysis items to the analysis engine
 * and UI
 */
public interface AnalysisContributor {
	
	/**
	 * Answer any AnalysisItemDescriptors that this contributor
	 * creates.  This may be null.
	 */
	public AnalysisItemDescriptor[] getContributedAnalysisItemDescriptors();
	
	/**
	 * Answer any AnalysisItemGroupDescriptors that this contributor
	 * creates.  This may be null.
	 */
	public AnalysisItemGroupDescriptor[] getContributedAnalysisItemGroupDescriptors();
	
}
