package com.lanrivia.jlib.task;

/**
 * A unit of work run by TaskRunner. Its priority selects the queue level and must lie between 0
 * and the runner's maximum.
 */
public interface Task extends Runnable{
	
	public String getName();
	public int getTaskPriority();

	/**
	 * Notify this task that it has been scheduled.
	 */
	public void notifyScheduled();

	/**
	 * <p>Merge this task with the <code>otherTask</code>. If the two tasks
	 * can be merged into a single task, then a single merged task is
	 * returned, and one of the original tasks won't need to be executed.
	 * @param otherTask the other task to be merged with this task
	 * @return null if the tasks cannot be merged, otherwise the merged task
	 */
	public Task merge(Task otherTask);

}
