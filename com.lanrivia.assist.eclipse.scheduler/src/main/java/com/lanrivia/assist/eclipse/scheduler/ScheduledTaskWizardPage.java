/*
 * WizardPage base whose createControl is final and forwards to the abstract
 * createSchedulerPageControls, so subclasses build their controls there instead of overriding
 * createControl.
 */
package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class ScheduledTaskWizardPage extends WizardPage {
	public ScheduledTaskWizardPage(String pageName) {
		super(pageName);
	}

	public ScheduledTaskWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Create a control for the specified parent.
	 */
	public final void createControl(Composite parent) {
		createSchedulerPageControls(parent);
	}

	protected abstract void createSchedulerPageControls(Composite parent);
}
