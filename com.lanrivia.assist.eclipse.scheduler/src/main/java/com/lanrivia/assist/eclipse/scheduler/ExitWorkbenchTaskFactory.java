/*
 * Connects exit-workbench tasks to the scheduler's factory contract by supplying their wizard and
 * saving or restoring them through the task's own Exit XML element.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

public class ExitWorkbenchTaskFactory extends ScheduledTaskFactory
{
	public IScheduledTaskWizard createWizard()
	{
		return new ExitWorkbenchTaskWizard();
	}
	
	public void saveTask(XMLElement parent, IScheduledTask task)
	{
		// The task must be an ExitWorkbenchTask, or the cast fails.
		parent.addChild(((ExitWorkbenchTask) task).toXML());
	}
	
	public IScheduledTask restoreTask(XMLElement parent)
	{
		return ExitWorkbenchTask.fromXML(parent);
	}
}
