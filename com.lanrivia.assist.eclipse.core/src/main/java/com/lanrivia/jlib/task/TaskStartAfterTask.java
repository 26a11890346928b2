/*
 * Starts a task right after another persistent task by registering the pair with the scheduler as
 * a sequential link. When built from XML, the preceding task is known only by identifier and is
 * filled in once the resolver finds it.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLResolvable;
import com.lanrivia.jlib.xml.XMLResolver;

public class TaskStartAfterTask extends TaskStart {
	
	/**
	 * Null until resolution completes for instances read from XML. Every method checks for null
	 * before using it.
	 */
	private PersistentTask _task;
	
	public TaskStartAfterTask(PersistentTask task) {
		checkParameter("invalid task", task != null);
		_task = task;
	}
	
	public PersistentTask getAfterTask() {
		return _task;
	}
	
	public String getRepeatDescription() {
		return "";
	}
	
	public String getNextRunDescription() {
		if (_task == null) return "";
		return "after " + _task.getName();
	}

	protected void schedule(PersistentTaskManager scheduler, PersistentTask task, boolean startup) {
		// A task is never chained after itself.
		if (_task != null && _task != task) {
			scheduler.scheduleSequentialTask(_task, task);
		}
	}

	/**
	 * The old link is removed while _task still names oldTask, then the reference is swapped and
	 * the link set up again with startup false.
	 */
	void replaceTask(PersistentTaskManager scheduler, PersistentTask currentTask, PersistentTask oldTask, PersistentTask newTask){
		if (_task == oldTask) {
			unschedule(scheduler, currentTask);
			_task = newTask;
			schedule(scheduler, currentTask, false);
		}
	}

	protected void unschedule(PersistentTaskManager scheduler, PersistentTask task) {
		if (_task != null) scheduler.unscheduleSequentialTask(_task, task);
	}

	public XMLElement toXML() {
		// An unresolved reference writes the same null as NEVER, so it reads back as NEVER.
		if (_task == null) return NEVER.toXML();
		XMLElement elem = new XMLElement("Start");
		elem.setValue("when", "afterTask");
		elem.setValue("taskID", _task.getIdentifier());
		return elem;
	}

	/**
	 * If resolution fails, the failure is only logged, _task stays null, and this start never
	 * triggers.
	 */
	TaskStartAfterTask(XMLResolver resolver, final String oldTaskID) {
		resolver.needToResolve(oldTaskID, new XMLResolvable() {
			public void resolved(Object value) { _task = (PersistentTask) value; }
			public void unresolved() {
				Logger.log("could not resolve task identifier: " + oldTaskID);
			}
		});
	}
	
}
