/*
 * Action that opens an ExportSetWizard and accepts every selected element, whatever its type.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.core.ui.wizards.CPAbstractOpenWizardAction;

import org.eclipse.jface.wizard.Wizard;

public class OpenExportSetWizardAction extends CPAbstractOpenWizardAction
{
  public OpenExportSetWizardAction()
  {
    super();
  }
  
  public OpenExportSetWizardAction(String label, Class[] acceptedTypes)
  {
    super(label, acceptedTypes, true);
  }
    
  protected Wizard createWizard()
  {
    return new ExportSetWizard();
  }

  protected boolean shouldAcceptElement(Object obj)
  {
    return true;
  }
}
