package com.lanrivia.jlib.task;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.JavaSpec;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;
import com.lanrivia.jlib.xml.XMLResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Schedules PersistentTasks.
 */
public class PersistentTaskManager
	extends JLibUtils
	implements PersistentTaskConstants
	{
	// constants
	private static final String DEBUG_SCHEDULER_OPTION = "com.lanrivia.assist.eclipse.core/debug/scheduler";
	
	private static final String TASK_NOT_RUN_MSG = "Task not run";

	// member instance data
	private TaskRunner _runner;
	/**
	 * These are all tasks added and not removed, compared by equals.
	 */
	private final Collection/*<PersistentTask>*/ _allTasks = Collections.synchronizedSet(new HashSet/*<PersistentTask>*/());
	private final SortedSet/*<NextTask>*/ _futureTasks = new TreeSet/*<NextTask>*/();
	private Thread _futureThread;
	/**
	 * Each key is a first task, mapped to the tasks that run after it ends.
	 */
	private final Map/*<PersistentTask,Collection<PersistentTask>>*/ _sequentialTasks = new HashMap/*<PersistentTask,Collection<PersistentTask>>*/();
	boolean _continue;
	private final Map/*<String,Factory>*/ _factories = new HashMap/*<String,Factory>*/();
	private TaskPrompter _prompter;
	private final List/*<PersistentTaskManagerListener>*/ _listeners = new ArrayList/*<PersistentTaskManagerListener>*/();
	/**
	 * This holds a cached copy of _listeners, or null when it needs rebuilding.
	 */
	private PersistentTaskManagerListener[] _listenersArray = PersistentTaskManagerListener.NO_TASK_SCHEDULER_LISTENERS;

	/**
	 * Creates a persistent task scheduler.
	 * 
	 * @param name The name of the scheduler, should describe the task domain.
	 * @param threadPriority The priority of the threads used by this scheduler.
	 * @param maxTaskPriority The maximum task priority, passed to the task runner.
	 */
	public PersistentTaskManager(
		String name,
		int threadPriority,
		int maxTaskPriority)
		{
		checkParameter("name", name != null && name.length() > 0);

		// create and install task runner
		_runner = new TaskRunner(name + " runner", threadPriority, maxTaskPriority);
		// This bridges runner events to the manager's listeners and drives follow-up scheduling.
		_runner.addTaskRunnerListener(new TaskRunnerListener()
			{
			public void taskAboutToStart(Task task)
				{
				PersistentTask scheduledTask = (PersistentTask)task;
				fireTaskAboutToStartEvent(scheduledTask);
				}
			public void noTasks()
				{
				// While a prompt is open, a task may still be about to enter the runner, so "no
				// tasks" is held back. rescheduleTask sends it once the prompter closes.
				if (_prompter == null || !_prompter.isPrompterOpen())
					fireNoTaskEvent();
				}
			public void taskEnded(Task task, Throwable exception)
				{
				PersistentTask scheduledTask = (PersistentTask)task;
				fireTaskEndedEvent(scheduledTask, exception);
				queueSequentialTasks(scheduledTask);
				// Followers run before the finished task's own start rule is applied again, so a
				// task that repeats cannot be queued ahead of the tasks chained after it.
				scheduledTask.getTaskStart().schedule(PersistentTaskManager.this, scheduledTask, false);
				}
			});
		// The trace listener is installed only if tracing is on when the manager is constructed.
		if (Tracer.isTracing(DEBUG_SCHEDULER_OPTION))
			{
			_runner.addTaskRunnerListener(new TaskRunnerListener()
				{
				public void taskAboutToStart(Task task)
					{
					trace("started", (PersistentTask)task);
					}
				public void noTasks()
					{
					}
				public void taskEnded(Task task, Throwable exception)
					{
					trace("ended", (PersistentTask)task);
					}
				private void trace(String action, PersistentTask task)
					{
					PrintStringWriter writer = new PrintStringWriter();
					writer.println("scheduled task " + action + ": " + task.getName());
					task.appendTraceInfo(writer);
					Tracer.trace(DEBUG_SCHEDULER_OPTION, writer.toString());
					}
				});
			}

		// create thread to schedule next task
		startFutureThread();
		}

	private void startFutureThread()
		{
		_futureThread =
			new Thread(getName() + " starter thread")
			{
			public void run()
				{
				// continue until commanded to end
				// _continue becomes true before this thread starts, so stopFutureThread can end
				// it at any time.
				scheduleTasks();
				}
			};

		// make behave well, and run it
		_futureThread.setPriority(getThreadPriority());
		// As a daemon, this thread does not keep the JVM alive.
		_futureThread.setDaemon(true);
		_continue = true;
		_futureThread.start();
		}

	/**
	 * Sets the task prompter for this scheduler.
	 */
	public void setTaskPrompter(TaskPrompter prompter)
		{
		_prompter = prompter;
		}

	/**
	 * Adds a listener for scheduler events.
	 */
	public void addTaskSchedulerListener(PersistentTaskManagerListener l)
		{
		synchronized (_listeners)
			{
			_listeners.add(l);
			// Null marks the cached array as stale. It is rebuilt lazily under this same lock.
			_listenersArray = null;
			}
		}

	/**
	 * Removes the given listener from this producer.
	 */
	public void removeTaskSchedulerListener(PersistentTaskManagerListener l)
		{
		synchronized (_listeners)
			{
			_listeners.remove(l);
			_listenersArray = null;
			}
		}
		
	/**
	 * @return The name of this scheduler, for debugging convenience
	 */
	public String getName()
		{
		return _runner.getName();
		}

	/**
	 * @return The thread priority of threads used by this scheduler
	 */
	public int getThreadPriority()
		{
		return _runner.getThreadPriority();
		}

	/**
	 * @return A read-only collection of all the schedule PersistentTask.
	 */
	public Collection/*<PersistentTask>*/ getScheduledTasks()
		{
		// This is a live, read-only view; later adds and removes show through it.
		return Collections.unmodifiableCollection(_allTasks);
		}
		
	/**
	 * @return Whether there are scheduled tasks.
	 */
	public boolean hasScheduledTasks()
		{
		if (_allTasks.size() > 0)
			return true;
		return false;
		}

	/**
	 * Adds a new task to this schedule.
	 */
	public void addTask(PersistentTask task)
		{
		// A task already present by equals is ignored, with no event and no rescheduling.
		if (!_allTasks.contains(task))
			{
			// make sure we could reconstruct this task
			checkTaskType(task);

			// add the task
			_allTasks.add(task);
			fireTaskAddedEvent(task);
			task.getTaskStart().schedule(this, task, false);
			}
		}

	/**
	 * Unschedules an existing task in this schedule.
	 */
	public void unscheduleTask(PersistentTask task)
		{
		// The task must have been added first.
		checkParameter("must add task first", _allTasks.contains(task));
		task.getTaskStart().unschedule(this, task);
		}

	/**
	 * Reschedules an existing task in this schedule.
	 */
	public void scheduleTask(PersistentTask task)
		{
		checkParameter("must add task first", _allTasks.contains(task));
		task.getTaskStart().schedule(this, task, false);
		}

	/**
	 * Replace a task, maintaining the sequential start times.
	 */
	public void replaceTask(PersistentTask oldTask, PersistentTask newTask)
		{
		checkParameter("invalid oldTask", oldTask != null);
		checkParameter("invalid newTask", newTask != null);

		// remove starting task
		removeTask(oldTask);
		
		// reschedule sequential tasks
		rescheduleSequentialTask(oldTask, newTask);
		
		// add replacement task
		addTask(newTask);
		}
		
	/**
	 * Removes an existing task from this schedule.
	 */
	public void removeTask(PersistentTask task)
		{
		if (_allTasks.contains(task))
			{
			// The task is unscheduled before dispose, while it is still intact.
			task.getTaskStart().unschedule(this, task);
			_allTasks.remove(task);
			fireTaskRemovedEvent(task);
			task.dispose();
			}
		}

	/**
	 * Runs all tasks of type TaskStartBeforeLaunch for the given class name.
	 * 
	 * @return An array of the exceptions which occurred during launch task execution.
	 */
	public Throwable[] runLaunchTasks(String className)
		{
		Collection/*<PersistentTask>*/ tasksToRun = new ArrayList/*<PersistentTask>*/();
		for (Iterator iter = _allTasks.iterator(); iter.hasNext();)
			{
			PersistentTask eachTask = (PersistentTask)iter.next();
			TaskStart taskStart = eachTask.getTaskStart();
			if (taskStart instanceof TaskStartBeforeLaunch)
				{
				String eachClassName = ((TaskStartBeforeLaunch)taskStart).getClassName();
				// A null class name matches only tasks whose class name is null.
				if (eachClassName == null ? (className == null) : eachClassName.equals(className))
					tasksToRun.add(eachTask);
				}
			}

		return runTasksAndWait((PersistentTask[])tasksToRun.toArray(new PersistentTask[tasksToRun.size()]));
		}

	/**
	 * Runs the specified tasks in the order as they were specified in the array.
	 * Does nothing if passed an empty array or null.
	 *
	 * @return An array of the exceptions which occurred during task execution.
	 */
	public Throwable[] runTasksAndWait(PersistentTask[] tasksToRun)
		{
		// handle easy case
		if (tasksToRun == null || tasksToRun.length == 0)
			return new Throwable[0];
		
		// prepare to shutdown when last task completes
		final Object lock = new Object();
		final Collection/*<Throwable>*/ exceptions = new ArrayList/*<Throwable>*/();
		PersistentTaskManagerListener listener =
			new PersistentTaskManagerAdapter()
			{
			public void taskEnded(PersistentTask task, Throwable ex)
				{
				if (ex != null)
					exceptions.add(ex);
				}
			public void noTasks()
				{
				synchronized (lock)
					{
					lock.notifyAll();
					}
				}
			};

		// start tasks and wait to complete
		synchronized (lock)
			{
			addTaskSchedulerListener(listener);
			for (int i = 0; i < tasksToRun.length; i++)
				runTask(tasksToRun[i]);
			
			try
				{
				// This returns on a noTasks event that finds the runner idle with no prompt open,
				// or on interruption. The exceptions collected so far are then returned.
				do
					lock.wait();
				while (!_runner.isIdle() || (_prompter != null && _prompter.isPrompterOpen()));
				}
			catch (InterruptedException ex)
				{
				Logger.log(ex);
				}
			removeTaskSchedulerListener(listener);
			}
		
		return (Throwable[])exceptions.toArray(new Throwable[exceptions.size()]);
		}
		
	/**
	 * Registers an existing task to run now.
	 */
	public void runTask(PersistentTask task)
		{
		checkParameter("task must be added to scheduler before execution", _allTasks.contains(task));

		TaskPrompt prompt = task.getTaskPrompt();
		// With no prompter, or with prompting set to NEVER, the task goes straight to the runner
		// queue.
		if (_prompter == null || prompt == TaskPrompt.NEVER)
			runTaskWithoutPrompt(task);
		else
			_prompter.promptAndRunTask(this, task, prompt.getSecondsToWait(), prompt.getAutoExecute());
		}

	/**
	 * Registers an existing task to run now.
	 */
	public void runTaskWithoutPrompt(PersistentTask task)
		{
		checkParameter("task must be added to scheduler before execution", _allTasks.contains(task));
		_runner.addTaskLast(task);
		}

	/**
	 * Reports the task as not run and schedules it again.
	 */
	public void rescheduleTask(PersistentTask task)
		{
		// notify listeners the task completed w/o executing 
		fireTaskEndedEvent(task, new InterruptedException(TASK_NOT_RUN_MSG));

		// reschedule the task
		task.getTaskStart().schedule(this, task, false);

		// notify listeners when all tasks completed
		if (_runner.isIdle() && (_prompter == null || !_prompter.isPrompterOpen()))
				fireNoTaskEvent();
		}

	/**
	 * Request to cleanly stop running tasks again.
	 */
	private void stopFutureThread(long millisecondWait)
			throws InterruptedException
		{
		// stop scheduling if running
		if (_continue)
			{
			// stop the scheduling thread
			_continue = false;
			// This wakes the scheduler thread so it sees _continue is false and leaves
			// nextFutureTask.
			synchronized (_futureTasks)
				{
				_futureTasks.notifyAll();
				}
			// A wait of 0 joins without a time limit, as runShutdownTasks uses it.
			_futureThread.join(millisecondWait);
			}
		}

	/**
	 * Stops timed tasks and runs the shutdown tasks.
	 *
	 * @return An array of the exceptions which occurred during task execution.
	 */
	public Throwable[] runShutdownTasks()
		{
		// stop timed tasks
		try
			{
			// Timed tasks are stopped first, so none start while shutdown tasks run.
			stopFutureThread(0);
			}
		catch (InterruptedException ex)
			{
			Logger.log(ex);
			}

		// run the shutdown tasks
		Collection/*<PersistentTask>*/ tasksToRun = new ArrayList/*<PersistentTask>*/();
		for (Iterator iter = _allTasks.iterator(); iter.hasNext();)
			{
			PersistentTask eachTask = (PersistentTask)iter.next();
			// Tasks are matched by identity against the SHUTDOWN instance.
			if (eachTask.getTaskStart() == TaskStart.SHUTDOWN)
				tasksToRun.add(eachTask);
			}

		return runTasksAndWait((PersistentTask[])tasksToRun.toArray(new PersistentTask[tasksToRun.size()]));
		}

	/**
	 * Request to cleanly stop running tasks again.
	 */
	public void stopRunning(long millisecondWait)
		throws InterruptedException
		{
		// The scheduler thread is stopped before the runner, so no timed task is queued into a
		// runner that is stopping.
		stopFutureThread(millisecondWait);
		_runner.stopRunning(millisecondWait);
		}

	/** Private wrapper to order tasks by time for future scheduling. */
	private class NextTask implements Comparable
		{
		private final PersistentTask _task;
		private final long _time;
		
		NextTask(PersistentTask task, long time)
			{
			_task = task;
			_time = time;
			}
			
		public int compareTo(Object obj)
			{
			// Entries are ordered by due time and then by identifier, so two tasks due at the same
			// moment both stay in the TreeSet. Example: times 1000 and 1500 give -1. An equal time
			// with an equal identifier counts as the same entry.
			long delta = this._time - ((NextTask) obj)._time;
			if (delta < 0)
				return -1; 
			if (delta > 0)
				return 1; 
			return this._task.getIdentifier().compareTo(((NextTask) obj)._task.getIdentifier());
			}
		
		PersistentTask getTask()
			{
			return _task;
			}
			
		long getWaitTime()
			{
			return _time - System.currentTimeMillis();
			}
		}

	/**
	 * Schedules a task for future execution.
	 */
	void scheduleFutureTask(PersistentTask task, long time)
		{
		synchronized (_futureTasks)
			{
			_futureTasks.add(new NextTask(task, time));
			// This wakes the waiting thread so it can recompute its wait when a newly added task
			// is due sooner than the current head.
			_futureTasks.notifyAll();
			}
		}

	/**
	 * Unschedules a task for future execution.
	 */
	void unscheduleFutureTask(PersistentTask task)
		{
		synchronized (_futureTasks)
			{
			// The set is ordered by time rather than by task, so this is a linear scan. It removes
			// only the first entry whose task is this same object.
			for (Iterator iter = _futureTasks.iterator(); iter.hasNext();)
				{
				NextTask nextTask = (NextTask)iter.next();
				if (nextTask.getTask() == task)
					{
					iter.remove();
					return;
					}
				}
			}
		}

	/**
	 * Schedules a task to start upon completion of another task.
	 */
	void scheduleSequentialTask(PersistentTask firstTask, PersistentTask secondTask)
		{
		Collection/*<PersistentTask>*/ tasksToFollow =
			(Collection/*<PersistentTask>*/)_sequentialTasks.get(firstTask);
		if (tasksToFollow == null)
			{
			// A set keeps each follower only once per first task.
			tasksToFollow = new HashSet/*<PersistentTask>*/(2);
			_sequentialTasks.put(firstTask, tasksToFollow);
			}
		
		tasksToFollow.add(secondTask);
		}
		
	/**
	 * Reschedules a task to start upon completion of another task.
	 */
	private void rescheduleSequentialTask(PersistentTask oldTask, PersistentTask newTask)
		{
		Collection/*<PersistentTask>*/ tasksToFollow =
			(Collection/*<PersistentTask>*/)_sequentialTasks.get(oldTask);
		if (tasksToFollow != null)
			{
			// A copy is iterated because replaceTask may add to or remove from tasksToFollow
			// through the scheduling methods.
			for (Iterator iter = new ArrayList/*<PersistentTask>*/(tasksToFollow).iterator(); iter.hasNext();)
				{
				PersistentTask currentTask = (PersistentTask)iter.next();
				currentTask.getTaskStart().replaceTask(this, currentTask, oldTask, newTask);
				}
			}
		}
	
	/**
	 * Unschedules a task from starting upon completion of another task.
	 */
	void unscheduleSequentialTask(PersistentTask firstTask, PersistentTask secondTask)
		{
		Collection/*<PersistentTask>*/ tasksToFollow =
			(Collection/*<PersistentTask>*/)_sequentialTasks.get(firstTask);
		if (tasksToFollow != null)
			{
			tasksToFollow.remove(secondTask);
			
			// Empty follower sets are dropped, so the map holds only keys that have followers.
			if (tasksToFollow.size() == 0)
				_sequentialTasks.remove(firstTask);
			}
		}

	/**
	 * Runs all sequentially dependent tasks.
	 */
	void queueSequentialTasks(PersistentTask firstTask)
		{
		Collection/*<PersistentTask>*/ tasksToFollow =
			(Collection/*<PersistentTask>*/)_sequentialTasks.get(firstTask);
		if (tasksToFollow != null)
			{
			Iterator iter = tasksToFollow.iterator();
			while (iter.hasNext())
				runTask((PersistentTask)iter.next());
			}
		}

	/**
	 * Waits until the next task in the scheduler queue comes due, possibly waiting
	 * for a change to that queue.
	 *
	 * @return The task that came due, or null if this scheduler was stopped.
	 * @throws InterruptedException If interrupted while waiting.
	 */
	private PersistentTask nextFutureTask()
			throws InterruptedException
		{
			// loop until this scheduler is stopped
			while (_continue)
				{
				synchronized (_futureTasks)
					{
					// use the next available task, or wait on update to the collection
					if (_futureTasks.size() > 0)
						{
						// wait until the next task is ready to run
						NextTask nextTask = (NextTask)_futureTasks.first();
						// The value is negative once overdue. The wait is woken early by
						// scheduleFutureTask or stopFutureThread, and the loop then looks at the
						// head again.
						long waitTime = nextTask.getWaitTime();
						if (waitTime <= 0)
							{
							_futureTasks.remove(nextTask);
							return nextTask.getTask();
							}
						else
							_futureTasks.wait(waitTime);
						}
					else
						_futureTasks.wait();
					}
				}
			
			return null;
		}
		
	/**
	 * Runs tasks that have been scheduled for future execution.
	 */
	final void scheduleTasks()
		{
		try
			{
			// The loop ends when nextFutureTask returns null after a stop. A throwable from starting
			// one task is logged and the loop goes on; any other throwable ends the thread, after
			// it is logged.
			for (PersistentTask task = nextFutureTask(); task != null; task = null, task = nextFutureTask())
				{
				try
					{
					runTask(task);
					}
				catch (Throwable ex)
					{
					Logger.log(getName() + " failed", ex);
					}
				}
			}
		catch (Throwable ex)
			{
			Logger.log(getName() + " failed", ex);
			}
		}
	/** Fires task added event. */
	private void fireTaskAddedEvent(PersistentTask task)
		{
		synchronized (_listeners)
			{
			updateListenerArray();
			
			for (int i = 0; i < _listenersArray.length; i++)
				{
				try
					{
					_listenersArray[i].taskAdded(task);
					}
				catch(Throwable ex)
					{
					// A failing listener is logged and the remaining listeners are still notified.
					Logger.log("listener failed", ex);
					}
				}
			}
		}

	/** Fires task removed event. */
	private void fireTaskRemovedEvent(PersistentTask task)
		{
		synchronized (_listeners)
			{
			updateListenerArray();

			for (int i = 0; i < _listenersArray.length; i++)
				{
				try
					{
					_listenersArray[i].taskRemoved(task);
					}
				catch(Throwable ex)
					{
					Logger.log("listener failed", ex);
					}
				}
			}
		}

	/** Fires task about to start event. */
	private void fireTaskAboutToStartEvent(PersistentTask task)
		{
		synchronized (_listeners)
			{
			updateListenerArray();

			for (int i = 0; i < _listenersArray.length; i++)
				{
				try
					{
					_listenersArray[i].taskAboutToStart(task);
					}
				catch (Throwable ex)
					{
					Logger.log("listener failed", ex);
					}
				}
			}
		}

	/** Fires task ended event. */
	private void fireTaskEndedEvent(PersistentTask task, Throwable executionException)
		{
		synchronized (_listeners)
			{
			updateListenerArray();

			for (int i = 0; i < _listenersArray.length; i++)
				{
				try
					{
					_listenersArray[i].taskEnded(task, executionException);
					}
				catch(Throwable ex)
					{
					Logger.log("listener failed", ex);
					}
				}
			}
		}

	/** Fires no tasks event. */
	private void fireNoTaskEvent()
		{
		synchronized (_listeners)
			{
			updateListenerArray();

			for (int i = 0; i < _listenersArray.length; i++)
				{
				try
					{
					_listenersArray[i].noTasks();
					}
				catch(Throwable ex)
					{
					Logger.log("listener failed", ex);
					}
				}
			}
		}

	/** Fires refresh tasks event. */
	public void refreshTasks()
		{
		synchronized (_listeners)
			{
			updateListenerArray();

			for (int i = 0; i < _listenersArray.length; i++)
				{
				try
					{
					_listenersArray[i].refreshTasks();
					}
				catch(Throwable ex)
					{
					Logger.log("listener failed", ex);
					}
				}
			}
		}

	/**
	 * Updates _listenersArray.
	 */
	private void updateListenerArray()
		{
		// The array is rebuilt only after an add or remove. Listeners are called while _listeners
		// is held, so add and remove calls from other threads block until the event finishes.
		if (_listenersArray == null)
			{
			_listenersArray =
				(PersistentTaskManagerListener[])_listeners.toArray(
					PersistentTaskManagerListener.NO_TASK_SCHEDULER_LISTENERS);
			}
		}

	/**
	 * Registers the specified type of persistent task.
	 */
	public void registerScheduledTaskType(String scheduledTaskTypeName, PersistentTask.Factory factory)
		{
		// The name must pass JavaSpec.isKeywordOrIdentifier, and registering a name a second time
		// is rejected.
		checkParameter("invalid scheduled task type name",
			JavaSpec.isKeywordOrIdentifier(scheduledTaskTypeName, false));
		checkParameter("already scheduled task type named " + scheduledTaskTypeName,
			_factories.get(scheduledTaskTypeName) == null);
			
		_factories.put(scheduledTaskTypeName, factory);
		}

	/**
	 * Returns the map of the scheduled task types installed.
	 */
	public Map/*<String,Factory>*/ getScheduledTaskTypes()
		{
		// This returns the internal map, not a copy. Changes to it affect checkTaskType and
		// asTasks.
		return _factories;
		}

	/**
	 * Checks to ensure that it would be possible to reconstruct the given task.
	 */
	private void checkTaskType(PersistentTask task)
		{
		if (_factories.get(task.getScheduledTaskType()) == null)
			{
			throw
				new IllegalArgumentException("must register task type '"
					+ task.getScheduledTaskType() + "' before adding task");
			}
		}

	/**
	 * XML format follows.
	 * <pre>
	 * 	<i>(see PersistentTask.toXML format)</i>
	 * </pre>
	 */
	public void saveTasksTo(File file)
		throws FileNotFoundException, IOException
		{
		saveTasksTo(file, _allTasks);
		}

	/**
	 * XML format follows.
	 * <pre>
	 * 	<i>(see PersistentTask.toXML format)</i>
	 * </pre>
	 */
	public void saveTasksTo(File file, Collection tasks)
		throws FileNotFoundException, IOException
		{
		XMLDocument doc = new XMLDocument();
		doc.addChild(asXML(tasks));
		doc.saveToFile(file);
		}

	/**
	 * XML format follows.
	 * <pre>
	 * 	<i>(see PersistentTask.toXML format)</i>
	 * </pre>
	 */
	public XMLElement asXML(Collection/*<PersistentTask>*/ tasks)
		{
		XMLElement parent = new XMLElement("ScheduledTasks");
		// Sorting by TASK_NAME_COMPARATOR makes the saved order independent of HashSet order.
		Collection/*<PersistentTask>*/ sorted = new TreeSet/*<PersistentTask>*/(TASK_NAME_COMPARATOR);
		sorted.addAll(tasks);
		for (Iterator itr = sorted.iterator(); itr.hasNext();)
			{
			PersistentTask task = (PersistentTask)itr.next();
			try
				{
				XMLElement elem = task.toXML();
				// A task whose toXML returns null is left out. A task whose toXML throws is logged
				// and skipped, and the other tasks are still saved.
				if (elem != null)
					parent.addChild(elem);
				}
			catch(Exception ex)
				{
				Logger.log(
					"failed to save a task: "
						+ (task != null ? task.getClass().getName() : "<null>"),
					ex);
				}
			}

		return parent;
		}

	/**
	 * This holds the rebuilt tasks, each task's source element, and the number of elements
	 * attempted.
	 */
	public static class TaskParseResult
		{
		private PersistentTask[] _tasks;
		private Map/*<PersistentTask,XMLElement>*/ _taskToXMLMap;
		private int _attemptCount;
		private TaskParseResult(PersistentTask[] tasks, Map/*<PersistentTask,XMLElement>*/ taskToXMLMap, int attemptCount)
			{
			_tasks = tasks;
			_taskToXMLMap = taskToXMLMap;
			_attemptCount = attemptCount;
			}
		public int getAttemptCount() { return _attemptCount; }
		public PersistentTask[] getTasks() { return _tasks; }
		public Map getTaskMap() { return _taskToXMLMap; }		
		}
	/**
	 * Converts the children of the specified XML tree to tasks.
	 */
	public TaskParseResult asTasks(XMLNode[] children)
		{
		XMLResolver resolver = new XMLResolver();
		List/*<PersistentTask>*/ taskList = new ArrayList/*<PersistentTask>*/();
		Map/*<PersistentTask,XMLElement>*/ taskToXMLMap = new HashMap/*<PersistentTask,XMLElement>*/();
		int totalCount = 0;
		for (int i = 0; i < children.length; i++)
			{
			XMLNode node = children[i];
			if (node instanceof XMLElement)
				{
				XMLElement elem = (XMLElement)node;
				
				// get factory for this type of task
				++totalCount;
				String type = elem.getValue("type");
				if (type == null || type.length() == 0)
					{
					Logger.log("Missing scheduled task type", elem.getSource());
					continue;
					}
					
				PersistentTask.Factory factory = (PersistentTask.Factory) _factories.get(type);
				if (factory == null)
					{
					Logger.log("Unregistered scheduled task type: " + type, elem.getSource());
					continue;
					}
					
				// reconstruct the task
				PersistentTask task;
				try
					{
					task = factory.fromXML(elem, resolver);
					// A factory returning null is treated as a failure, like an exception.
					checkState("task factory failed: " + type, task != null);
					}
				catch (Throwable ex)
					{
					Logger.log("Exception reconstructing task:\n" + elem.getSource(), ex);
					continue;
					}
					
				// remember mapping
				taskToXMLMap.put(task, elem);
				taskList.add(task);
				}
			}
			
		// two pass parse for forward referencing elements
		resolver.resolveComplete();
		PersistentTask[] tasks = (PersistentTask[])taskList.toArray(new PersistentTask[taskList.size()]);
		return new TaskParseResult(tasks, taskToXMLMap, totalCount);
		}

	/**
	 * Converts the children of the specified XML tree to tasks.
	 */
	public TaskParseResult asTasks(XMLElement parent)
		{
		return asTasks(parent.getChildren());
		}

	/**
	 * Adds the tasks that could be reconstructed from the specified XML tree.
	 *
	 * @exception RuntimeException If not all of the tasks could be reconstructed.
	 */
	private void loadTasksFrom(XMLElement parent, boolean startup)
		{
		TaskParseResult parseResult = asTasks(parent);
		PersistentTask[] newTasks = parseResult.getTasks();
		int totalCount = parseResult.getAttemptCount();
		int successCount = newTasks.length;
		for (int i = 0; i < successCount; i++)
			{
			PersistentTask task = newTasks[i];
			_allTasks.add(task);
			fireTaskAddedEvent(task);
			}

		// schedule the tasks to start at appropriate times
		synchronized (_runner.getLockingObject())
			{
			for (int i = 0; i < successCount; i++)
				{
				PersistentTask task = newTasks[i];
				task.getTaskStart().schedule(this, task, startup);
				}
			}

		// throw exception if not all of the tasks succeeded
		if (successCount < totalCount)
			throw new RuntimeException("Failed to reconstruct " + (totalCount - successCount) + " out of " + totalCount + " tasks.");
		}

	/**
	 * XML format follows.
	 * <pre>
	 * 	<i>(see PersistentTask.toXML format)</i>
	 * </pre>
	 */
	public void loadTasksFrom(File file, boolean startup)
		throws FileNotFoundException, IOException, XMLException
		{
		XMLDocument doc = XMLDocument.fromFile(file);
		XMLElement parent = doc.getPrimaryElement();
		// A document with no primary element loads nothing.
		if (parent != null)
			loadTasksFrom(parent, startup);
		}
	}
