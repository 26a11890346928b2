/*
 * Runs a task once when the scheduler starts up. With a nonzero repeat interval, it also schedules
 * reruns at whole multiples of that interval after the startup time.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.jlib.xml.XMLElement;

public class TaskStartAtStartup extends TaskStartAndRepeat {

	/**
	 * 0 means the start time is not set yet. It is set on a startup schedule, or on the first call
	 * to getNextStartTime.
	 */
	private long _startTime = 0;

	public TaskStartAtStartup(long repeatInterval) {
		super(repeatInterval);
	}

	public String getRepeatDescription() {
		if (getRepeatInterval() == 0) return "";
		return "Startup, " + super.getRepeatDescription();
	}

	public String getNextRunDescription() {
		if (getRepeatInterval() == 0) return "Startup";
		return getNextRunDescription(getNextStartTime());
	}

	private long getNextStartTime() {
		long currentTime = System.currentTimeMillis();
		if (_startTime == 0) _startTime = currentTime;
		long repeatInterval = getRepeatInterval();
		if (repeatInterval == 0) {
			return 0;
		}
		// Gives the first multiple of the interval after the start that lies strictly after now.
		// With a start of 1000, interval 500 and now 2200: (1200 / 500 + 1) = 3, so the next start
		// is 2500.
		long nextStartTime = _startTime +
			((currentTime - _startTime) / repeatInterval + 1) * repeatInterval;
		return nextStartTime;
	}

	protected void schedule(PersistentTaskManager scheduler, PersistentTask task, boolean startup) {
		// At startup the time is recorded and the task runs at once. Later calls queue the next
		// multiple, and nothing is queued when the interval is 0.
		if (startup) {
			_startTime = System.currentTimeMillis();
			scheduler.runTask(task);
		} else {
			long nextStartTime = getNextStartTime();
			if (nextStartTime > 0) {
				scheduler.scheduleFutureTask(task, nextStartTime);
			}
		}
	}

	protected void unschedule(PersistentTaskManager scheduler, PersistentTask task) {
		scheduler.unscheduleFutureTask(task);
	}

	public XMLElement toXML() {
		XMLElement elem = new XMLElement("Start");
		elem.setValue("when", "startup");
		elem.setValue("repeat", getRepeatInterval(), 0);
		return elem;
	}

}
