/*
 * Drives a zip-export wizard that can start either from a workbench selection or from an existing
 * zip operation model, and ties it to an export set. One of the init overloads must run before
 * addPages, because addPages builds its single page from whichever of the model or the selection
 * init stored. The superclass creates the page controls first, then the export-set buttons are
 * added, and finishing is handed entirely to the page.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetPropertySelectionDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.CPZipFileOp;
import org.eclipse.ui.wizards.datatransfer.CPZipFileOpTypePage;
import org.eclipse.ui.wizards.datatransfer.ZipFileExportWizard;

public class ZipFileOpWizard extends ZipFileExportWizard
{
	private ExportSet _exportSet;
	private IStructuredSelection _selection;
	private CPZipFileOpTypePage _mainPage;
	private CPZipFileOp _model;
	
	public void init(ExportSet exportSet, IWorkbench workbench, IStructuredSelection selection)
	{
		super.init(workbench, selection);
		_selection = selection;
		setNeedsProgressMonitor(false);
		_exportSet = exportSet;
	}
	
	public void init(ExportSet exportSet, IWorkbench workbench, CPZipFileOp model)
	{
		// The selection is built from the model's resources so that the base wizard init still
		// runs; _model is set afterwards and takes precedence in addPages.
		init(exportSet, workbench, new StructuredSelection(model.getResourcesToExport()));
		_model = model;
	}
	
	public void addPages()
	{
		_mainPage = (_model != null ? new CPZipFileOpTypePage(_model) : new CPZipFileOpTypePage(_selection));
		addPage(_mainPage);
	}
	
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		
		ExportSetPropertySelectionDialog.createButtons(this, _exportSet);
	}
	
	public boolean performFinish()
	{
		return _mainPage.finish();
	}
}
