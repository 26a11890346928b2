package com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler;

import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.IScheduledTaskWizard;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskFactory;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * The AuditScheduledTaskFactory class supports the construction of audit
 * scheduling related tasks. It provides all of the creation, editing, loading
 * and saving capabilities required.
 */
public class AuditScheduledTaskFactory extends ScheduledTaskFactory
{
// =========================================================================
// Constructors
// =========================================================================
	/**
	 * Creates and initializes a new audit scheduled task factory.
	 */
	public AuditScheduledTaskFactory()
	{
		super();
	}

// =========================================================================
// Methods 
// =========================================================================
	/**
	 * Creates a new wizard for this task.
	 * <p>
	 * @return a concrete instance of IScheduledTaskWizard
	 */
	public IScheduledTaskWizard createWizard()
	{
		return new AuditScheduledTaskWizard();
	}

	/**
	 * Saves the scheduled task into the parent XML element.
	 * <p>
	 * @param parent 
	 *            the parent element to add the persistent form of the task to
	 * @param task 
	 *            the scheduled task to persist
	 */
	public void saveTask(XMLElement parent, IScheduledTask task)
	{
		// Assumes this factory only receives AuditScheduledTask instances; any other task type
		// throws ClassCastException.
		parent.addChild(((AuditScheduledTask)task).toXML());
	}
	
	/**
	 * Restores the scheduled task persisted in the parent XML element back into
	 * memory.
	 * <p>
	 * @param parent 
	 *            the parent element that a scheduled task was saved in
	 * @return the scheduled task that was restored
	 */
	public IScheduledTask restoreTask(XMLElement parent)
	{
		// Looks for the child named AUDIT_TAG, which is the root name toXML uses. Renaming either
		// side breaks restoring saved tasks.
		return new AuditScheduledTask(parent.getChildNamed(AuditScheduledTask.AUDIT_TAG));
	}
}
