package com.lanrivia.assist.eclipse.analysis.ui.metrics.event;

/**
 * Encapsulates a metric event object.
 */
public class MetricEvent
{

/**
 * Creates a new metric event.
 */
public MetricEvent()
{
	// The event has no fields, so a listener learns that a metric changed but not which one.
	super();
}

}
