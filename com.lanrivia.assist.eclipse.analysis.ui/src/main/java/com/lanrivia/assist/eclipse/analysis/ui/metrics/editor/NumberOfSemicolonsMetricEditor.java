package com.lanrivia.assist.eclipse.analysis.ui.metrics.editor;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfSemicolonsMetric;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is the metric editor for the NumberOfSemicolonsMetric.
 */
public class NumberOfSemicolonsMetricEditor extends BasicMetricEditor
{
	protected IntegerMaximumBoundEditor maximumCountEditor;

/**
 * @see com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor#createEditor(Composite)
 */
public void createEditor(Composite parent)
{
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	// The layout goes on the parent before the bound editor adds its controls, so they are placed
	// in these two columns.
	parent.setLayout(layout);

	this.maximumCountEditor = new IntegerMaximumBoundEditor();
	this.maximumCountEditor.createEditor(parent, "Maximum semicolons per compilation unit: ");
}

/**
 * Fill the metric editor with values from a NumberOfSemicolonsMetric.
 *
 * @param  analysisItem  Fill values for this NumberOfSemicolonsMetric.
 */
public void fillEditor(AnalysisItem analysisItem)
{
	super.fillEditor(analysisItem);
	// Items of another type are skipped after the base class has filled its part.
	if (analysisItem instanceof NumberOfSemicolonsMetric)
	{
		NumberOfSemicolonsMetric metric = (NumberOfSemicolonsMetric) analysisItem;
		this.maximumCountEditor.fillEditor(metric.getMaximumCount());
	}
}

/**
 * Apply changes from the editor to a NumberOfSemicolonsMetric.
 *
 * @param  analysisItem  Apply values for this NumberOfSemicolonsMetric.
 */
public void applyChanges(AnalysisItem analysisItem)
{
	super.applyChanges(analysisItem);
	if (analysisItem instanceof NumberOfSemicolonsMetric)
	{
		NumberOfSemicolonsMetric metric = (NumberOfSemicolonsMetric) analysisItem;
		// No setter is called on the metric; the bound editor gets the object returned by
		// getMaximumCount.
		this.maximumCountEditor.applyChanges(metric.getMaximumCount());
	}
}

/**
 * @see com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor#restoreDefaults(AnalysisItem)
 */
public void restoreDefaults(AnalysisItem analysisItem)
{
	super.restoreDefaults(analysisItem);
	// Runs for any item type and needs createEditor first, since maximumCountEditor is null until
	// then. The default is 2000 semicolons.
	this.maximumCountEditor.restoreDefaults(true, 2000);
}

}
