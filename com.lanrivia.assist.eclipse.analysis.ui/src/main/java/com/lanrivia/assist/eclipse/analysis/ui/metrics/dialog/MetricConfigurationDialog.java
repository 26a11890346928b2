/*
 * A dialog that lets the user change the settings of one metric, titled with the metric's name.
 * createDialogArea asks MetricUIUtils to build the metric's editor in a panel that fills the
 * dialog area. okPressed writes the editor's values into the metric before the dialog closes;
 * cancelling skips that step, so the metric stays as it was.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.dialog;

import com.lanrivia.assist.eclipse.analysis.metrics.core.Metric;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricUIUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The settings of one metric, from the metrics view. Changes reach the metric only when OK is
 * pressed.
 */
public class MetricConfigurationDialog extends Dialog
{
	private final Metric metric;
	private MetricEditor editor;

	public MetricConfigurationDialog(Shell parentShell, Metric metric)
	{
		super(parentShell);
		this.metric = metric;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(metric.getName());
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite contents = (Composite) super.createDialogArea(parent);
		Composite editorPanel = new Composite(contents, SWT.NONE);
		editorPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The editor is kept in a field because okPressed needs it later to apply the changes.
		editor = MetricUIUtils.createEditor(metric, editorPanel);
		return contents;
	}

	protected void okPressed()
	{
		// Changes are applied before the base class closes the dialog, while the editor's widgets
		// still exist.
		editor.applyChanges(metric);
		super.okPressed();
	}
}
