/*
 * A wizard with a single ExportSetCallPage, used to add or edit a nested export set call. The
 * model overload of init puts it in edit mode. addPages passes either that model or the selection
 * to the page, and performFinish hands the page's model to the ExportOpWizardDialog that contains
 * the wizard.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpWizardDialog;
import com.lanrivia.assist.eclipse.ant.ui.model.ExportSetCallAntModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class ExportSetCallWizard extends Wizard {
  private IWorkbench _workbench;
  private IStructuredSelection _selection;
  private ExportSetCallAntModel _model;
  private ExportSetCallPage _selectionPage;
  
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    _workbench = workbench;
    _selection = selection;
    setNeedsProgressMonitor(false);
  }
  
  public void init(IWorkbench workbench, ExportSetCallAntModel model) {
    // The cast selects the selection overload, which stores the workbench with a null selection
    // before the model is kept.
    init(workbench, (IStructuredSelection)null);
    _model = model;
  }
  
  public void addPages() {
    _selectionPage = new ExportSetCallPage();
    if (_model != null) {
      _selectionPage.init(_workbench, _model);
    } else {
      _selectionPage.init(_workbench, _selection);
    }
    addPage(_selectionPage);
  }

  public boolean performFinish() {
    final ExportSetCallAntModel model = _selectionPage.getModel();
    // With no valid export set selected, returning false keeps the wizard open instead of
    // finishing.
    if (model == null) return false;
    
    ((ExportOpWizardDialog)getContainer()).setModel(model);
    return true;
  }
}
