package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

/**
 * Factory for running workbench actions
 *
 */

public class WorkbenchActionTaskFactory extends ScheduledTaskFactory {

	/**
	 * @see IScheduledTaskFactory#createWizard
	 */
	
	public IScheduledTaskWizard createWizard() {
		return new WorkbenchActionTaskWizard();
	}	
	
	/**
	 * Save the task as a child of the given XML element
	 */
	 
	public void saveTask(XMLElement parent, IScheduledTask task) {
		// The task must be a WorkbenchActionTask, or the cast throws ClassCastException.
		parent.addChild(((WorkbenchActionTask) task).toXML());
	}
	
	/**
	 * Restore a task from XML
	 */
	
	public IScheduledTask restoreTask(XMLElement parent) {
		// Expects the child element saveTask added to this parent.
		return WorkbenchActionTask.fromXML(parent);
	}
}
