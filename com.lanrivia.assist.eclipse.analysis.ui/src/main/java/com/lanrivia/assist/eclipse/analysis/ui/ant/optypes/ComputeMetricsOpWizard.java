package com.lanrivia.assist.eclipse.analysis.ui.ant.optypes;

import com.lanrivia.assist.eclipse.analysis.ui.ant.model.ComputeMetricsAntModel;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpWizardDialog;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * Single-page wizard. It adds a compute metrics operation starting from a selection, or edits one
 * starting from an existing model.
 */
public class ComputeMetricsOpWizard extends Wizard {
	private ExportSet _exportSet;
	private ComputeMetricsAntModel _model;
	private IStructuredSelection _originalSelection;
	private ComputeMetricsOpWizardPage _page;

	/**
	 * Constructor for ComputeMetricsOpWizard.
	 */
	public ComputeMetricsOpWizard() {
		super();
		setWindowTitle("Compute Metrics");
		setNeedsProgressMonitor(false);
	}

	/**
	 * This method is invoked once this wizard is set up.
	 */
	public void init(ExportSet exportSet, IWorkbench wb, Object value) {
		JLibUtils.checkParameter("exportSet", exportSet != null); //$NON-NLS-1$
		_exportSet = exportSet;
		// At most one of _model and _originalSelection is set. A value of any other type, or null,
		// leaves both unchanged, so the page falls back to defaults.
		if (value instanceof IStructuredSelection) {
			_model = null;
			_originalSelection = (IStructuredSelection) value;
		} else if (value instanceof ComputeMetricsAntModel) {
			_model = (ComputeMetricsAntModel) value;
			_originalSelection = null;
		}
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// init must have run first. Otherwise _exportSet is null and the page constructor's
		// parameter check fails.
		_page = new ComputeMetricsOpWizardPage(_exportSet, _model, _originalSelection);
		addPage(_page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	public boolean performFinish() {
		((ExportOpWizardDialog) getContainer()).setModel(_page.createModel());
		// The built model has already gone to the ExportOpWizardDialog container. Returning true
		// lets the dialog close.
		return true;
	}
}
