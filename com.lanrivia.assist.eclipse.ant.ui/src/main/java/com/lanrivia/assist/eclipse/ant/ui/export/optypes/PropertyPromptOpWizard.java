/*
 * Single-page wizard for a property prompt operation. The add init clears _model so the page
 * starts empty, and the edit init keeps the model so the page is prefilled. Either one must run
 * before addPages builds the page.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpWizardDialog;
import com.lanrivia.assist.eclipse.ant.ui.model.PropertyPromptAntModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class PropertyPromptOpWizard extends Wizard
{
	private PropertyPromptAntModel _model;
	private PropertyPromptOpWizardPage1 _page1;
	
	protected PropertyPromptOpWizard()
	{
		setWindowTitle("Property Prompt");
		setNeedsProgressMonitor(false);
	}

	public void init(final IWorkbench workbench, final IStructuredSelection selection)
	{
		_model = null;
	}
	
	public void init(final IWorkbench workbench, final PropertyPromptAntModel model)
	{
		_model = model;
	}
	
	public void addPages()
	{
		_page1 = new PropertyPromptOpWizardPage1(_model);
		addPage(_page1);
	}
	
	public boolean performFinish()
	{
		// A new model object is filled from the page and passed to the containing
		// ExportOpWizardDialog; because of the cast, this wizard only works inside that dialog.
		final PropertyPromptAntModel model = new PropertyPromptAntModel();
		model.setNameValueList(_page1.getNameValueList());
		model.setTitle(_page1.getPrompterTitle());
		model.setMessage(_page1.getPrompterMessage());
		model.setSeconds(_page1.getSecondsToWait());
		((ExportOpWizardDialog) getContainer()).setModel(model);
		return true;
	}
				
}
