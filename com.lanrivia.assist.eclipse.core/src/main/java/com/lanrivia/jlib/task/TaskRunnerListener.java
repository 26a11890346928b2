package com.lanrivia.jlib.task;

/**
 * <p>Queued Task execution listener interface used by the Queued Task
 * framework. The use of this interface is exposed in case the user of
 * the API wishes to monitor the transitions between not running tasks,
 * running tasks, and idle loops.
 */
public interface TaskRunnerListener
{
	/**
	 * Shared empty array. TaskRunner also passes it as the type template when copying its listener
	 * list.
	 */
	public static final TaskRunnerListener[] NO_TASK_RUNNER_LISTENERS = new TaskRunnerListener[0];

	public void taskAboutToStart(Task task);

	public void taskEnded(Task task, Throwable executionException);

	/**
	 * Called on the runner thread, without the queue lock, each time the queue is found empty.
	 */
	public void noTasks();
}
