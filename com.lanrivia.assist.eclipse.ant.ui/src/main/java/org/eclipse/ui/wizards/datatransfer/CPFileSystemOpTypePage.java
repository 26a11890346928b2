/*
 * A file-system export page that starts either from a plain selection, acting like the workbench
 * page, or from an existing CPFileSystemOp. In the second case the op's resources form the initial
 * selection and its destination and options fill the widgets. finish writes nothing. It builds a
 * new CPFileSystemOp from the checked resources and widget values, carries over the settings that
 * have no widget, and stores it on the container. The container must be an ExportOpWizardDialog,
 * or the cast throws ClassCastException.
 */
package org.eclipse.ui.wizards.datatransfer;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceExportPage1;

/**
 * The workbench's file system export page as an export set operation: it starts from an operation
 * (or a selection), and its finish hands the operation it describes to the
 * {@link ExportOpWizardDialog} instead of exporting.
 */
public class CPFileSystemOpTypePage extends WizardFileSystemResourceExportPage1
{
   /**
    * Null when the page was built from a selection; both restoreWidgetValues and finish branch on
    * it.
    */
   private final CPFileSystemOp _model;

   public CPFileSystemOpTypePage(IStructuredSelection selection)
   {
      super(selection);
      _model = null;
   }

   public CPFileSystemOpTypePage(CPFileSystemOp model)
   {
      super(new StructuredSelection(model.getResourcesToExport()));
      _model = model;
   }

   protected void restoreWidgetValues()
   {
      if (_model == null)
      {
         super.restoreWidgetValues();
         return;
      }
      setDestinationValue(_model.getDestinationPath());
      overwriteExistingFilesCheckbox.setSelection(_model.getOverwriteFiles());
      createDirectoryStructureButton.setSelection(_model.getCreateLeadupStructure());
      // The two buttons are set as opposites so exactly one reads as chosen: a false leadup
      // setting selects "selection only".
      createSelectionOnlyButton.setSelection(!_model.getCreateLeadupStructure());
   }

   public boolean finish()
   {
      // A new op is built each time; it gets no overwrite query.
      CPFileSystemOp op = new CPFileSystemOp(getWhiteCheckedResources(), getDestinationValue(), null);
      op.setCreateLeadupStructure(createDirectoryStructureButton.getSelection());
      op.setOverwriteFiles(overwriteExistingFilesCheckbox.getSelection());
      if (_model != null)
      {
         // Container directories and unknown resources have no widget here, so they come from the
         // model; without a model they keep the op's defaults, true and an empty list.
         op.setCreateContainerDirectories(_model.getCreateContainerDirectories());
         op.setUnknownResources(_model.getUnknownResources());
      }
      ((ExportOpWizardDialog) getContainer()).setModel(op);
      // True closes the wizard even though nothing was exported here.
      return true;
   }
}
