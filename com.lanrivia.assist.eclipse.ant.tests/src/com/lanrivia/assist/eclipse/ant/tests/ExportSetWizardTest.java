/*
 * Opens the export-set wizard as the workbench's Export dialog would: found by its registered id,
 * initialized with an empty selection and put in a wizard dialog. It then checks that the wizard
 * has three pages and starts on the first one with its control built.
 */
package com.lanrivia.assist.eclipse.ant.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.Test;

/** The export-set wizard as the workbench's Export dialog opens it, from its registration. */
public class ExportSetWizardTest
{
   @Test
   public void wizardOpensOnTheSelectionPage() throws Exception
   {
      IWorkbench workbench = PlatformUI.getWorkbench();
      IWizardDescriptor descriptor = workbench.getExportWizardRegistry()
         .findWizard("com.lanrivia.assist.eclipse.ant.ui.exportSetWizard");
      IWorkbenchWizard wizard = descriptor.createWizard();
      wizard.init(workbench, StructuredSelection.EMPTY);
      WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
      // Builds the dialog and shows the starting page without opening it modally, so the test
      // carries on.
      dialog.create();
      try
      {
         assertEquals(3, wizard.getPageCount());
         assertEquals(wizard.getPages()[0], dialog.getCurrentPage());
         assertNotNull(dialog.getCurrentPage().getControl());
      }
      finally
      {
         // Closed even when an assertion fails.
         dialog.close();
      }
   }
}
