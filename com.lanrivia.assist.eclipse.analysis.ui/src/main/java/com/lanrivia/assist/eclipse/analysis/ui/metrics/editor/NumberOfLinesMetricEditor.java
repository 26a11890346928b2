/*
 * Edits a single upper bound on lines per compilation unit for a NumberOfLinesMetric, on top of
 * what BasicMetricEditor handles. createEditor must run first, because it builds the bound editor
 * that fillEditor, applyChanges and restoreDefaults all use. Each of those three delegates to the
 * superclass first and then acts on the bound.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.editor;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfLinesMetric;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for a NumberOfLinesMetric
 */
public class NumberOfLinesMetricEditor extends BasicMetricEditor
{
	/**
	 * Null until createEditor runs.
	 */
	protected IntegerMaximumBoundEditor maximumCountEditor;

/**
 * Constructor.
 */
public NumberOfLinesMetricEditor()
{
	super();
}

/**
 * @see com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor#createEditor(Composite)
 */
public void createEditor(Composite parent)
{
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	parent.setLayout(layout);

	this.maximumCountEditor = new IntegerMaximumBoundEditor();
	// The bound editor builds its widgets into the two-column grid set on the parent just above.
	this.maximumCountEditor.createEditor(parent, "Maximum lines per compilation unit: ");
}

/**
 * Fill the metric editor with values from a NumberOfLinesMetric
 * @param analysisItem The NumberOfLinesMetric
 */
public void fillEditor(AnalysisItem analysisItem)
{
	super.fillEditor(analysisItem);
	if (analysisItem instanceof NumberOfLinesMetric)
	{
		NumberOfLinesMetric metric = (NumberOfLinesMetric) analysisItem;
		// An item of another type still gets the superclass fill but leaves the bound field as it
		// was.
		this.maximumCountEditor.fillEditor(metric.getMaximumCount());
	}
}

/**
 * Apply changes from the editor to a NumberOfLinesMetric
 * @param analysisItem The NumberOfLinesMetric
 */
public void applyChanges(AnalysisItem analysisItem)
{
	super.applyChanges(analysisItem);
	if (analysisItem instanceof NumberOfLinesMetric)
	{
		NumberOfLinesMetric metric = (NumberOfLinesMetric) analysisItem;
		// No setter is called on the metric, so the change goes through the maximum-count object
		// the metric returns.
		this.maximumCountEditor.applyChanges(metric.getMaximumCount());
	}
}

/**
 * @see com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor#restoreDefaults(AnalysisItem)
 */
public void restoreDefaults(AnalysisItem analysisItem)
{
	super.restoreDefaults(analysisItem);
	// There is no type check here, because only the widgets are reset. The metric keeps its old
	// bound until applyChanges writes the restored 2000 to it.
	this.maximumCountEditor.restoreDefaults(true, 2000);
}

}
