package com.lanrivia.assist.eclipse.analysis.metrics.event;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;

/**
 * Describes an event in how the metric manager processes a metric result.
 */
public class MetricManagerEvent {
	// --- Protected Members --- //
	protected MetricResultSet resultSet;

	// --- Constructors --- //
	
	/**
	 * MetricManagerEvent constructor.
	 *
	 * @param resultSet, the metric result involved in the event
	 */
	public MetricManagerEvent(MetricResultSet resultSet) {
		super();
		// The result set is fixed at construction; the class has no setter for it.
		this.resultSet = resultSet;
	}

	// --- Public Methods --- //

	public MetricResultSet getResultSet() {
		return this.resultSet;
	}
}
