package com.lanrivia.assist.eclipse.analysis.ui.ant.optypes;

import com.lanrivia.assist.eclipse.analysis.ui.ant.model.CodeAuditAntModel;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpWizardDialog;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * Single-page wizard. It adds a code audit operation starting from a selection, or edits one
 * starting from an existing model.
 */
public class CodeAuditOpWizard extends Wizard {
	private ExportSet _exportSet;
	private CodeAuditAntModel _model;
	private IStructuredSelection _originalSelection;
	private CodeAuditOpWizardPage _page;

	/**
	 * Constructor for CodeAuditOpWizard.
	 */
	public CodeAuditOpWizard() {
		super();
		setWindowTitle("Code Audit");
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
		} else if (value instanceof CodeAuditAntModel) {
			_model = (CodeAuditAntModel) value;
			_originalSelection = null;
		}
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// init must have run first. Otherwise _exportSet is null and the page constructor's
		// parameter check fails.
		_page = new CodeAuditOpWizardPage(_exportSet, _model, _originalSelection);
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
