package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page that is told when it is shown and hidden, either by the wizard dialog or by the
 * tab folder that holds it.
 */
public abstract class AnalysisWizardPage extends WizardPage
{
	protected AnalysisWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
			activatePage();
		else
			deactivatePage();
	}

	/**
	 * The page is about to be shown: fill it from the current state.
	 */
	protected void activatePage()
	{
	}

	/**
	 * The page is about to be hidden: keep what it edited.
	 */
	protected void deactivatePage()
	{
	}
}
