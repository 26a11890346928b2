package com.lanrivia.jlib.task;

/**
 * The manager calls these while holding its listener lock and logs any exception they throw.
 * noTasks may be held back while a prompt is open.
 */
public interface PersistentTaskManagerListener
	{
	// constants
	public final static PersistentTaskManagerListener[] NO_TASK_SCHEDULER_LISTENERS = new PersistentTaskManagerListener[0];

	/**
	 * Notifies this listener that a task has been scheduled.
	 */
	void taskAdded(PersistentTask task);

	/**
	 * Notifies this listener that a task has been unscheduled.
	 */
	void taskRemoved(PersistentTask task);

	/**
	 * Notifies this listener that a task is about to start execution.
	 */
	public void taskAboutToStart(PersistentTask task);

	/**
	 * Notifies this listener that a Task has finished.
	 *
	 * @param executionException Any exception thrown during task execution, null if none.
	 */
	public void taskEnded(PersistentTask task, Throwable executionException);

	/**
	 * Notifies this listener that all queued tasks have been completed.
	 */
	public void noTasks();

	/**
	 * Notifies this listener that task list may have been reset.
	 */
	public void refreshTasks();
	}
