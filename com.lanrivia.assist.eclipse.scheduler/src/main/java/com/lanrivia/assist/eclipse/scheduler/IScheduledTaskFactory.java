package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

/**
 * Used to create scheduled tasks, their wizards, and restore tasks
 * from the XML persistent store (given the appropriate factory). 
 * 
 */
public interface IScheduledTaskFactory
{
	/**
	 * Binds the factory to its task type; getType returns it.
	 */
	void init(ScheduledTaskType taskType);
	
	ScheduledTaskType getType();

	IScheduledTaskWizard createWizard();

	/**
	 * restoreTask must read back what saveTask adds under the same parent.
	 */
	void saveTask(XMLElement parent, IScheduledTask task);
	
	IScheduledTask restoreTask(XMLElement parent);
}
