package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import java.util.EventObject;

/**
 * An event that carries only its source; it holds no other data.
 */
public class MetricSetSelectionEvent extends EventObject {
	
	/**
	 * Create a metric set selection event object.
	 */
	public MetricSetSelectionEvent(Object source) {
		super(source);
	}
}
