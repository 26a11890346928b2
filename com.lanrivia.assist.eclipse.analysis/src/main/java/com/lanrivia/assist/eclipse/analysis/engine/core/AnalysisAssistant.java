package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * Analysis helpers can add additional information
 * to an analysis.  Helpers execute once for every item being
 * analyzed.
 */
public interface AnalysisAssistant 
{

	/**
	 * Returns the current analysis context.
	 * @return AnalysisContext the current analysis context.
	 */
	public AnalysisContext getContext();

	/**
	 * Set the analysis context
	 * @param newContext the new AnalysisContext
	 */
	public void setContext(AnalysisContext newContext);

	/**
	 * Sets the current analysis target the analysis assistant will analyze
	 * @param target The AnalysisTarget to analyze.
	 */
	public void aboutToAnalyzeTarget(AnalysisTarget target);
	
	/**
	 * Tells the analysis assistant the context has finished analyzing the
	 * current target.
	 */
	public void finishedAnalyzingTarget();

	/**
	 * Callback that can be used when the analysis is
	 * complete.  Override if you plan to handle
	 * final results caching or other logic.
	 */
	public void analysisEnded();

}
