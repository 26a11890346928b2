package com.lanrivia.assist.eclipse.analysis.ui.metrics.scheduler;

/**
 * Listens to whether the metric operation panel is complete and can warn if it is not.
 */
public interface MetricOperationPanelListener {

	/**
	 * A null message clears the error; updatePageComplete passes null once the input is complete.
	 */
	public void setErrorMessage(String message);
	
	public void setPageComplete(boolean complete);
}
