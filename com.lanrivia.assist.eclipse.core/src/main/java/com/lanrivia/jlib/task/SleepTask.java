/*
 * Runs a task whose only work is to block its thread for a fixed positive number of milliseconds.
 * An interrupt during the sleep is rethrown as a LoggedRuntimeException.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.jlib.util.LoggedRuntimeException;

public class SleepTask extends AbstractTask {

	private long _milliseconds;

	public SleepTask(String name, int taskPriority, long milliseconds) {
		super(name, taskPriority);
		checkParameter("invalid number of milliseconds to sleep", milliseconds > 0);
		_milliseconds = milliseconds;
	}

	protected void runTask() {
		try {
			Thread.sleep(_milliseconds);
		} catch (InterruptedException ex) {
			throw new LoggedRuntimeException("Unexpected interruption", ex);
		}
	}

}
