/*
 * An archive export page that starts either from a selection, acting like the workbench page, or
 * from an existing CPZipFileOp. With an op, its resources form the initial selection and its
 * filename, compression and structure settings fill the widgets. finish writes no archive. It
 * builds a new CPZipFileOp from the checked resources and widget values, copies the settings the
 * page has no widget for, and stores it on the container. The container must be an
 * ExportOpWizardDialog, or the cast throws ClassCastException.
 */
package org.eclipse.ui.wizards.datatransfer;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceExportPage1;

/**
 * The workbench's archive export page as an export set operation: it starts from an operation (or
 * a selection), and its finish hands the zip operation it describes to the
 * {@link ExportOpWizardDialog} instead of exporting.
 */
public class CPZipFileOpTypePage extends WizardArchiveFileResourceExportPage1
{
   /**
    * Null when built from a selection; restoreWidgetValues and finish both branch on it.
    */
   private final CPZipFileOp _model;

   public CPZipFileOpTypePage(IStructuredSelection selection)
   {
      super(selection);
      _model = null;
   }

   public CPZipFileOpTypePage(CPZipFileOp model)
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
      setDestinationValue(_model.getDestinationFilename());
      compressContentsCheckbox.setSelection(_model.getUseCompression());
      createDirectoryStructureButton.setSelection(_model.getCreateLeadupStructure());
      // The two buttons are set as opposites, so a false leadup setting selects "selection only".
      createSelectionOnlyButton.setSelection(!_model.getCreateLeadupStructure());
   }

   public boolean finish()
   {
      // The model's resource is carried over; without a model the op gets null.
      CPZipFileOp op = new CPZipFileOp(
         (_model != null) ? _model.getResource() : null, getWhiteCheckedResources(), getDestinationValue());
      op.setCreateLeadupStructure(createDirectoryStructureButton.getSelection());
      op.setUseCompression(compressContentsCheckbox.getSelection());
      if (_model != null)
      {
         // The manifest, overwrite and unknown-resource settings have no widget on this page, so
         // they come from the model. Without a model they stay at the op's defaults: false, false
         // and an empty list.
         op.setGenerateManifestFile(_model.getGenerateManifestFile());
         op.setOverwriteFile(_model.getOverwriteFile());
         op.setUnknownResources(_model.getUnknownResources());
      }
      ((ExportOpWizardDialog) getContainer()).setModel(op);
      // True closes the wizard with the op handed over and nothing written.
      return true;
   }
}
