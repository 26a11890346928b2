/*
 * Persistent task that pairs a scheduled task type with one IScheduledTask instance. Running,
 * result checks and result display are delegated to the wrapped task, and the image falls back to
 * the type's icon. toXML adds the type factory's saveTask output to the base element, and
 * ScheduledTaskTypeFactory.fromXML reads it back through restoreTask. edit opens a TaskWizard for
 * this existing task, and the cached action runs it through Scheduler.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.jlib.task.AbstractPersistentTask;
import com.lanrivia.jlib.task.TaskPrompt;
import com.lanrivia.jlib.task.TaskStart;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLResolver;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

public class ScheduledTaskWrapper extends AbstractPersistentTask {
	/**
	 * Shared empty array for callers that return no wrappers.
	 */
	public final static ScheduledTaskWrapper[] NONE = new ScheduledTaskWrapper[0];

	private final ScheduledTaskType _taskType;
	private final IScheduledTask _task;
	/**
	 * Created lazily by getAction and reused afterwards.
	 */
	private IAction _action;
	/**
	 * Only stored and returned by the locked accessors shown here.
	 */
	private boolean _locked = false;

	public ScheduledTaskWrapper(String name,
								String description,
								int taskPriority,
								TaskStart taskStart,
								TaskPrompt taskPrompt,
								boolean isSystemTask,
								ScheduledTaskType taskType,
								IScheduledTask task) {
		super(name, description, taskPriority, taskStart, taskPrompt, isSystemTask);
		_taskType = taskType;
		_task = task;
	}

	public ScheduledTaskWrapper(XMLElement element, XMLResolver resolver, ScheduledTaskType taskType, IScheduledTask task) {
		super(element, resolver);
		_taskType = taskType;
		_task = task;
	}

	public ScheduledTaskType getTaskType() {
		return _taskType;
	}

	public IScheduledTask getTask() {
		return _task;
	}

	public IAction getAction() {
		if (_action == null) {
			// The name and image are captured on the first call, so later changes to either are
			// not reflected in the cached action.
			_action = new Action(getName(), getImageDescriptor()) {
				public void run() {
					// Goes through Scheduler.runTask rather than calling runScheduledTask
					// directly.
					Scheduler.runTask(ScheduledTaskWrapper.this);
				}
			};
		}
		return _action;
	}

	protected final void runScheduledTask() throws Exception {
		_task.runScheduledTask();
	}

	public boolean hasResult() {
		return getTask().hasResult();
	}

	public void showResult() {
		getTask().showResult();
	}

	/*----------------------------------------------------------------*
	 *------------------------- locked support -------------------------*
	 *----------------------------------------------------------------*/

	public boolean isLocked() {
		return _locked;
	}

	public void setLocked(boolean locked) {
		_locked = locked;
	}

	/*----------------------------------------------------------------*
	 *------------------------- editing support -------------------------*
	 *----------------------------------------------------------------*/

	/**
	 * Return a descriptor for the image to be shown for this task.
	 */
	public ImageDescriptor getImageDescriptor() {
		// A task-specific image takes priority, and the type's icon is used when the task returns
		// null, as the ScheduledTask default does.
		ImageDescriptor result = getTask().getImageDescriptor();
		if (result == null)
			result = getTaskType().getImageDescriptor();
		return result;
	}

	/**
	 * Open a wizard for editing this task.
	 */
	public void edit() {
		edit(createTaskWizard());
	}

	public void edit(TaskWizardImpl wizardImpl) {
		TaskWizard wizard = new TaskWizard(wizardImpl);
		wizard.initWorkbenchAndSelection();
		// Passes this wrapper as the task being edited, where ScheduledTaskType.openWizard passes
		// null for a new task.
		wizard.init(getTaskType(), this);
		WizardDialog dialog = new WizardDialog(CodeProUI.getShell(), wizard);
		dialog.open();
	}

	/**
	 * Create a task wizard to be displayed via {@link #edit()}
	 */
	protected TaskWizardImpl createTaskWizard() {
		return new TaskWizardImpl();
	}

	/*----------------------------------------------------------------*
	 *---------------------- serialization (to/from XML) ------------------*
	 *----------------------------------------------------------------*/

	public String getScheduledTaskType() {
		return _taskType.getID();
	}

	public XMLElement toXML() {
		XMLElement elem = super.toXML();
		// The factory writes the task's own data into the element built by the superclass, so one
		// element holds both the common fields and the task-specific data.
		_taskType.getFactory().saveTask(elem, _task);
		return elem;
	}

	/*----------------------------------------------------------------*
	 *--------------- debug information support ---------------------*
	 *----------------------------------------------------------------*/

	public void appendTraceInfo(PrintStringWriter writer) {
		super.appendTraceInfo(writer);
		writer.println("  id: " + _taskType.getID());
		writer.println("  name: " + _taskType.getName());
		writer.println("  category: " + _taskType.getCategory());
		writer.println("  class: " + _taskType.getClass().getName());
		writer.println("  factory: " + _taskType.getFactory().getClass().getName());
	}
}
