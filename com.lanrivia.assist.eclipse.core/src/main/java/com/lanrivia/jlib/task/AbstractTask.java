package com.lanrivia.jlib.task;

import com.lanrivia.jlib.util.JLibUtils;

/**
 * Superclass of all tasks which may executed as needed.
 */
public abstract class AbstractTask extends JLibUtils implements Task {

	/** The name of this tasks for UI purposes. */
	private String _name;

	/** The task's priority in being executed. */
	private int _taskPriority;

	/**
	 * Constructs an instance of this class using the specified attributes.
	 */
	public AbstractTask(String name, int taskPriority) {

		// The setters are private, so the name and priority are fixed once the task is
		// constructed. An empty name or a negative priority is rejected here.
		setName(name);
		setTaskPriority(taskPriority);

	} // AbstractTask(String, int)


	/**
	 * @see com.lanrivia.jlib.task.Task#getName()
	 */
	public String getName() {
		return _name;
	} // getName()


	/** Sets the name of this task.  The name cannot be <tt>null</tt> or empty. */
	private void setName(String name) {
		checkParameter("invalid task name", name != null && name.length() > 0);
		_name = name;
	} // setName(String)


	/**
	 * @see com.lanrivia.jlib.task.Task#getTaskPriority()
	 */
	public int getTaskPriority() {
		return _taskPriority;		
	} // getTaskPriority()


	/** Sets this task's priority.  The priority must be greater than or equals to 0. */
	private void setTaskPriority(int taskPriority) {
		checkParameter("invalid task priority", taskPriority >= 0);
		_taskPriority = taskPriority;		
	} // setTaskPriority(int)


	/**
	 * @see com.lanrivia.jlib.task.TaskObserver#notifyScheduled()
	 */
	public final void notifyScheduled() {
		// This is final so that scheduling always goes through taskScheduled(), the hook
		// subclasses override.
		taskScheduled();
	} // notifyScheduled()


	/**
	 * @see com.lanrivia.jlib.task.Task#run()
	 */
	public final void run() {
		// Same pattern: subclasses supply runTask() rather than overriding run().
		runTask();
	} // run()


	/**
	 * Works to runs the activity of the scheduled task.  This method should not be given
	 * any work to do, which it cannot accomplish in a reasonable amount of time.
	 * That is, if the work to be done cannot be accomplished in a moderate amount
	 * of time, then it should be partitioned into multiple components, and a
	 * separate task should be defined for each piece.
	 */
	abstract protected void runTask();


	/**
	 * Called just after being scheduled by a task scheduler.  This method allows the
	 * task to react to being scheduled by requesting that an application
	 * prompt the user for information, or modifying a process, etc.
	 */
	protected void taskScheduled() {
		// do nothing by default
	} // taskScheduled()


	/**
	 * @see com.lanrivia.jlib.task.Task#merge(com.lanrivia.jlib.task.Task)
	 */
	public Task merge(Task task) {
		// Unless equals is overridden, only the very same instance merges; any other task gives
		// null.
		return equals(task) ? this : null;
	} // merge(Task)

} // AbstractTask
