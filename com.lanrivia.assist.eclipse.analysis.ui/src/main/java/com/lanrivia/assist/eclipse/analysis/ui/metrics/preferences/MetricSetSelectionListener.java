/*
 * Callback to be told, through a MetricSetSelectionEvent, that a metric set was selected.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

public interface MetricSetSelectionListener {
	public void metricSetSelected(MetricSetSelectionEvent event);
}
