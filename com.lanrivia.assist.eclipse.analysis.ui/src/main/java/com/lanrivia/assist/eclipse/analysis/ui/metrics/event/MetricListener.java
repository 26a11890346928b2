package com.lanrivia.assist.eclipse.analysis.ui.metrics.event;

/**
 * Listens for changes to metrics.
 */
public interface MetricListener
{

/**
 * This method is called when a metric has changed.
 *
 * @param  event  Contains details of the metric event.
 */
void metricChanged(MetricEvent event);
}
