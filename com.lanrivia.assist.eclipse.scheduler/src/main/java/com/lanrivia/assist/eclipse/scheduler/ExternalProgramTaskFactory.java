/*
 * Connects the external program task type to its wizard and to XML storage, writing each task as a
 * child element and rebuilding it from the child named ExternalProgram.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

public class ExternalProgramTaskFactory extends ScheduledTaskFactory
{
	public ExternalProgramTaskFactory()
	{
		super();
	}


	public IScheduledTaskWizard createWizard()
	{
		return new ExternalProgramWizard();
	}

	public void saveTask(XMLElement parent, IScheduledTask task)
	{
		parent.addChild(((ExternalProgramTask)task).toXML());
	}

	public IScheduledTask restoreTask(XMLElement parent)
	{
		return new ExternalProgramTask(parent.getChildNamed(ExternalProgramTask.EXTERNAL_PROG_TAG));
	}


}
