/*
 * Implements MetricEditor with no widgets: creating, filling, applying and restoring all do
 * nothing. It keeps the listener list, and subclasses call fireMetricChanged to notify every
 * registered listener.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.editor;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.MetricEvent;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.MetricListener;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * The editor of a metric that has no settings of its own, and the base of the editors that have.
 */
public class BasicMetricEditor implements MetricEditor
{
	/**
	 * A plain list, so the same listener can be added twice and is then notified twice; each
	 * remove drops one entry.
	 */
	private final ArrayList listeners = new ArrayList();

	public void createEditor(Composite parent)
	{
	}

	public void fillEditor(AnalysisItem analysisItem)
	{
	}

	public void applyChanges(AnalysisItem analysisItem)
	{
	}

	public void restoreDefaults(AnalysisItem analysisItem)
	{
	}

	public void addMetricListener(MetricListener listener)
	{
		listeners.add(listener);
	}

	public void removeMetricListener(MetricListener listener)
	{
		listeners.remove(listener);
	}

	protected void fireMetricChanged()
	{
		// One event object is built per call and passed to every listener in the order they were
		// added.
		MetricEvent event = new MetricEvent();
		for (int i = 0; i < listeners.size(); i++)
			((MetricListener) listeners.get(i)).metricChanged(event);
	}
}
