package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.ui.IWorkbenchWizard;

/**
 * Interface for scheduled task wizards
 * 
 */
public interface IScheduledTaskWizard extends IWorkbenchWizard
{
	/**
	 * Provide the factory which created this wizard
	 * and optionally an original task that was passed to the factory
	 */
	void init(IScheduledTaskFactory factory, IScheduledTask task);
	
	/**
	 * Builds a new task from the values currently entered in the wizard.
	 */
	IScheduledTask createTask();
	
	/**
	 * Name proposed for the task that createTask builds.
	 */
	String getDefaultTaskName();
}
