/*
 * A file-system export wizard that edits a CPFileSystemOp for an export set instead of running an
 * export. Editing an existing operation builds a selection from its resources and then keeps the
 * model. addPages then builds the one page from the model when there is one, and from the
 * selection otherwise. After the normal page controls are built, export set property buttons are
 * added. Finish is passed to the page.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSetPropertySelectionDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.CPFileSystemOp;
import org.eclipse.ui.wizards.datatransfer.CPFileSystemOpTypePage;
import org.eclipse.ui.wizards.datatransfer.FileSystemExportWizard;

public class FileSystemOpWizard extends FileSystemExportWizard {
  private ExportSet _exportSet;
  private CPFileSystemOpTypePage _mainPage;
  private IStructuredSelection _selection;
  private CPFileSystemOp _model;
  
  public void init(ExportSet exportSet, IWorkbench workbench, IStructuredSelection selection) {
    // The superclass init is called first so the base wizard is set up before the export set and
    // selection are kept.
    super.init(workbench, selection);
    _selection = selection;
    setNeedsProgressMonitor(false);
    _exportSet = exportSet;
  }

  public void init(ExportSet exportSet, IWorkbench workbench, CPFileSystemOp model) {
    init(exportSet, workbench, new StructuredSelection(model.getResourcesToExport()));
    _model = model;
  }
  
  public void addPages() {
    // When a model is present it wins, so an edit starts from the saved settings rather than from
    // the selection built out of its resources.
    _mainPage = (_model != null) ? new CPFileSystemOpTypePage(_model) : new CPFileSystemOpTypePage(_selection); 
	addPage(_mainPage);
  }
  
  public void createPageControls(Composite pageContainer) {
    super.createPageControls(pageContainer);
    // The property buttons need the page controls that super.createPageControls has just created,
    // so they are added after it.
    ExportSetPropertySelectionDialog.createButtons(this, _exportSet);
  }

  public boolean performFinish() {
    return _mainPage.finish();
  }

}
