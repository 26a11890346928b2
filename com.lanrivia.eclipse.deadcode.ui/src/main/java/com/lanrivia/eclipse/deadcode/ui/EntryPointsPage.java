/*
 * A wizard page that sets its title and message and passes the EntryPointsComposite held in its
 * field to setControl as the page's control.
 */
package com.lanrivia.eclipse.deadcode.ui;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EntryPointsPage extends DeadCodeWizardPage {
	private Button fullyQualified;

	private Button mainMethods;

	private Button testCases;

	private EntryPointsComposite composite;

	protected EntryPointsPage(String pageName, DeadCodeWizard wizard) {
		super(pageName, wizard);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		setTitle("Entry Point Configuration");
		setMessage("Configure the entry points of the analysis");
		setControl(composite);
	}
}
