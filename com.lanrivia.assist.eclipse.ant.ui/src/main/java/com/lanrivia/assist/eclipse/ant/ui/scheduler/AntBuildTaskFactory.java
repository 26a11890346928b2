/*
 * Connects Ant build tasks to the scheduler: it supplies the wizard that creates them, saves a
 * task as a Project child element, and restores one from that child.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.IScheduledTaskWizard;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskFactory;
import com.lanrivia.jlib.xml.XMLElement;

public class AntBuildTaskFactory extends ScheduledTaskFactory
{
	/**
	 * Constructor for AntBuildTaskFactory
	 */
	public AntBuildTaskFactory()
	{
		super();
	}

	public IScheduledTaskWizard createWizard()
	{
		return new AntBuildWizard();
	}

	public void saveTask(XMLElement parent, IScheduledTask task)
	{
		// The task must be an AntBuildTask, because any other type fails the cast.
		parent.addChild(((AntBuildTask)task).toXML());
		return;
	}

	public IScheduledTask restoreTask(XMLElement parent)
	{
		return new AntBuildTask(parent.getChildNamed(AntBuildTask.PROJECT_TAG));
	}

}
