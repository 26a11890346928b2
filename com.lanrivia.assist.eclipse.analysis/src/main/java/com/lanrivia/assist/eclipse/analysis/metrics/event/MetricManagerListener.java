package com.lanrivia.assist.eclipse.analysis.metrics.event;

/**
 * Implemented by classes which want to be aware of how the metric manager processes a metric result.
 */
public interface MetricManagerListener {
	// --- Public Methods --- //

	public void resultSetAdded(MetricManagerEvent event);

	/**
	 * Each callback gets an event whose getResultSet gives the result set concerned.
	 */
	public void resultSetCompleted(MetricManagerEvent event);

	public void resultSetRemoved(MetricManagerEvent event);

}
