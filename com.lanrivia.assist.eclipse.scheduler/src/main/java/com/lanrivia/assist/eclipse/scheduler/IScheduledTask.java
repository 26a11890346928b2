package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Task to be associated with a particular schedule
 * 
 */
public interface IScheduledTask
{
	/**
	 * Run the scheduled task.
	 */
	public void runScheduledTask() throws Exception;

	/**
	 * Return whether or not the task has some final result that
	 * that the user would like to see when the task runs.
	 */
	public boolean hasResult();

	/**
	 * The scheduled task may show some results/data to the user.
	 */
	public void showResult();

	/**
	 * Descriptor for the image associated with this task.
	 */
	public ImageDescriptor getImageDescriptor();
}
