package com.lanrivia.jlib.task;

import com.lanrivia.jlib.util.DateTimeConstants;

import java.util.Comparator;

/**
 * Defines various persistent-related constants for tasks.
 */
public interface PersistentTaskConstants extends DateTimeConstants {

	/** Task has never been run. */
	public static final int STATUS_NEVER_RUN = 0;

	/** Task is currently running. */
	public static final int STATUS_RUNNING = 1;

	/** Task completed successfully. */
	public static final int STATUS_COMPLETED = 2;

	/** Task completed due to user cancellation. */
	public static final int STATUS_CANCELED = 3;

	/** Task failed. */
	public static final int STATUS_FAILED = 4;

	/** The available intervals (in millis) when this task should be run. */
	public static final long REPEAT_INTERVAL_UNITS[] = {
		86400000L, 3600000L, 60000L, 1000L, 1L
	};

	/** The names for the available intervals when this task should be run. */
	public static final String REPEAT_INTERVAL_UNIT_NAMES[] = {
		"day", "hour", "minute", "second", "millisecond"
	};

	/**
	 * Defines a comparator which compares tasks via their {@link Task#getName names.}
	 */
	public static final Comparator
		TASK_NAME_COMPARATOR = new Comparator() {
			// The same object, including two nulls, compares equal without a cast. Otherwise both
			// arguments must be PersistentTask instances, or the cast throws ClassCastException.
			public int compare(Object o1, Object o2) {
				if (o1 == o2) { return 0; }
				PersistentTask task1 = (PersistentTask)o1;
				PersistentTask task2 = (PersistentTask)o2;
				// Names compare in case-sensitive String order, so "Zeta" sorts before "alpha".
				int result = task1.getName().compareTo(task2.getName());
				if (result != 0) { return result; }
				// The identifier breaks name ties, so tasks with different identifiers never
				// compare equal, which keeps same-named tasks apart in a sorted set. Identifiers
				// compare as text, so "10" sorts before "9".
				return task1.getIdentifier().compareTo(task2.getIdentifier());
			}
		};

	/** Top-level tag naming for the scheduled tasks. */
	public static final String SCHEDULED_TASKS_TAG = "ScheduledTasks";

	/** XML tag used for individual instances of {@link PersistentTask}. */
	public static final String SCHEDULED_TASK_TAG = "ScheduledTask";

	/** XML tag used for the task's {@link TaskStart} value. */
	public static final String TASK_START_TAG = "Start";

	/** XML tag used for the task's {@link TaskPrompt} value. */
	public static final String TASK_PROMPT_TAG = "Prompt";

	/** The XML label used to identify the a task's type. */
	public static final String TASK_TYPE_LABEL = "type";

	/** The XML label used to identify a task's identifier. */
	public static final String IDENTIFIER_LABEL = "identifier";

	/** The XML label used to identify a task's name. */
	public static final String NAME_LABEL = "name";

	/** The XML label used to identify a task's descriptive text. */
	public static final String DESCRIPTION_LABEL = "description";

	/** The XML label used to store a task's priority. */
	public static final String PRIORITY_LABEL = "priority";

	/** The XML label used to store whether or not a task is a system task. */
	public static final String SYSTEM_TASK_LABEL = "isSystemTask";

	/** The XML label used to store a task's interval. */
	public static final String SECONDS_LABEL = "seconds";

	/** The XML label used to store a task's auto-execution flag. */
	public static final String AUTO_EXEC_LABEL = "autoExecute";

	/** The XML label used to store when a task is to be run with respect to others. */
	public static final String WHEN_LABEL = "when";

	/** The XML label used to store whether a task is to be rescheduled upon execution. */
	public static final String REPEAT_LABEL = "repeat";

	/** The XML label used to store the {@link com.lanrivia.jlib.task.Task} value. */
	public static final String TASK_ID_LABEL = "taskID";

	/** The XML label used to store a class value. */
	public static final String CLASS_LABEL = "class";

	/** The XML label used to store a task's show in menu flag. */
	public static final String SHOW_TASK_IN_MENU_LABEL = "showTaskInMenu";

	/** The atribute value used to define that a task should be executed at startup. */
	public static final String AT_STARTUP_VALUE = "startup";

	/** The atribute value used to define that a task should be executed after another. */
	public static final String AFTER_TASK_VALUE = "afterTask";

	/** The atribute value used to define that a task should be executed before its main is launched. */
	public static final String BEFORE_LAUNCH_VALUE = "launch";

	/** The atribute value used to define that a task should be executed at shutdown. */
	public static final String AT_SHUTDOWN_VALUE = "shutdown";

} // PersistentTaskConstants
