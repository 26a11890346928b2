/*
 * Base factory that only stores the ScheduledTaskType given to init and returns it from getType;
 * the ScheduledTaskType constructor calls init with itself.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.util.JLibUtils;

public abstract class ScheduledTaskFactory extends JLibUtils implements IScheduledTaskFactory {
	private ScheduledTaskType _taskType;

	/**
	 * @see IScheduledTaskFactory#init(ScheduledTaskType)
	 */
	public void init(ScheduledTaskType taskType) {
		_taskType = taskType;
	}

	/**
	 * @see IScheduledTaskFactory#getType()
	 */
	public ScheduledTaskType getType() {
		return _taskType;
	}
}
