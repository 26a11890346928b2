package com.lanrivia.assist.eclipse.analysis.ui.metrics.editor;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.MetricListener;

import org.eclipse.swt.widgets.Composite;

/**
 * The editor of the settings of one metric, named by the "editor" attribute of the metric's
 * contribution.
 */
public interface MetricEditor
{
	public void createEditor(Composite parent);

	public void fillEditor(AnalysisItem analysisItem);

	public void applyChanges(AnalysisItem analysisItem);

	public void restoreDefaults(AnalysisItem analysisItem);

	public void addMetricListener(MetricListener listener);

	public void removeMetricListener(MetricListener listener);
}
