/*
 * Wizard for creating or editing an exit-workbench task. It places the option page ahead of the
 * pages the base class adds, fills that page from the task being edited once its controls exist,
 * and builds a new task from the page's current choices.
 */
package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.swt.widgets.Composite;

public class ExitWorkbenchTaskWizard extends ScheduledTaskWizard
{
	private ExitWorkbenchPage _optionPage;

	public ExitWorkbenchTaskWizard()
	{
		super();
		setWindowTitle("New Exit Workbench Task");
	}


	public void addPages()
	{
		_optionPage = new ExitWorkbenchPage();
		addPage(_optionPage);
		super.addPages();
	}
	

	public void createPageControls(Composite pageContainer)
	{
		// The page setters below write straight to widgets, so the controls must be built first.
		super.createPageControls(pageContainer);
		ExitWorkbenchTask task = (ExitWorkbenchTask) getOriginalTask();
		if (task != null)
		{
			_optionPage.shouldRunShutdownTasks(task.shouldRunShutdownTasks());
			_optionPage.setSelectedUnsavedResourceOption(task.getUnsavedResourceOption());
		}
	}


	public IScheduledTask createTask()
	{
		return new ExitWorkbenchTask(_optionPage.shouldRunShutdownTasks(), _optionPage.getSelectedUnsavedResourceOption());
	}


	public String getDefaultTaskName()
	{
		return "Exit Workbench";
	}
}
