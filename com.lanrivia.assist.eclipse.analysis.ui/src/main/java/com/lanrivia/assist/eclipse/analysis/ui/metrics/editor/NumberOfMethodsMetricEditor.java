/*
 * Edits a NumberOfMethodsMetric through a per-type method-count bound and a checkbox for leaving
 * accessor methods out of the count. createEditor builds both widgets and has to run before any
 * other method here. fillEditor copies the metric's values into the widgets and applyChanges
 * copies them back. restoreDefaults resets only the widgets, so the metric changes only when
 * applyChanges follows.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.editor;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.metrics.metrics.NumberOfMethodsMetric;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for a NumberOfMethodsMetric
 */
public class NumberOfMethodsMetricEditor extends BasicMetricEditor
{
	private IntegerMaximumBoundEditor maximumCountEditor;
	/**
	 * Mirrors the metric's excludeAccessors flag; set by fillEditor and read back by applyChanges.
	 */
	private Button excludeAccessors;

/**
 * Constructor.
 */
public NumberOfMethodsMetricEditor()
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
	this.maximumCountEditor.createEditor(parent, "Maximum methods per type: ");

	this.excludeAccessors = new Button(parent, SWT.CHECK);
	this.excludeAccessors.setText("Exclude accessor methods from the counts");
	GridData data = new GridData();
	// Spans both grid columns, so the checkbox sits on its own row below the bound.
	data.horizontalSpan = 2;
	this.excludeAccessors.setLayoutData(data);
}

/**
 * Fill the metric editor with values from a NumberOfMethodsMetric.
 * @param analysisItem The NumberOfMethodsMetric
 */
public void fillEditor(AnalysisItem analysisItem)
{
	super.fillEditor(analysisItem);
	if (analysisItem instanceof NumberOfMethodsMetric)
	{
		NumberOfMethodsMetric metric = (NumberOfMethodsMetric) analysisItem;
		this.maximumCountEditor.fillEditor(metric.getMaximumCount());
		this.excludeAccessors.setSelection(metric.getExcludeAccessors());
	}
}

/**
 * Apply changes from the editor to a NumberOfMethodsMetric.
 * @param analysisItem The NumberOfMethodsMetric
 */
public void applyChanges(AnalysisItem analysisItem)
{
	super.applyChanges(analysisItem);
	if (analysisItem instanceof NumberOfMethodsMetric)
	{
		NumberOfMethodsMetric metric = (NumberOfMethodsMetric) analysisItem;
		this.maximumCountEditor.applyChanges(metric.getMaximumCount());
		// Unlike the bound, which is changed through the object the metric returns, the flag is
		// written through the metric's own setter.
		metric.setExcludeAccessors(this.excludeAccessors.getSelection());
	}
}

/**
 * @see com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor#restoreDefaults(AnalysisItem)
 */
public void restoreDefaults(AnalysisItem analysisItem)
{
	super.restoreDefaults(analysisItem);
	this.maximumCountEditor.restoreDefaults(true, 60);
	// With the defaults, the bound is 60 methods per type and accessors are counted.
	this.excludeAccessors.setSelection(false);
}

}
