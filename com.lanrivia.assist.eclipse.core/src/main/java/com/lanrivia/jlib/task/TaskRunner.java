/*
 * Runs queued tasks one at a time on a single daemon worker thread, in the order a PriorityQueue
 * gives them. The add methods lock the queue, enqueue, call notifyScheduled on the queued task and
 * wake the worker. The worker loops in runTasks: take the next task, fire taskAboutToStart, run
 * it, fire taskEnded. When the queue is empty it marks itself idle, fires noTasks and waits on the
 * queue monitor. stopRunning clears the continue flag, wakes and joins the worker, then drains
 * whatever is left. All queue access and wait/notify share the queue as their one monitor.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.util.LoggedRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class TaskRunner extends JLibUtils {
	
	private final PriorityQueue _queue;
	private final Thread _thread;
	private boolean _started = false;
	private boolean _stopped = false;
	private boolean _continue = true;
	private boolean _isIdle = false;
	
	private final List _listeners = new ArrayList();
	/**
	 * Cached copy of _listeners. It is reset to null on every change and rebuilt by
	 * updateListenerArray before events fire.
	 */
	private TaskRunnerListener[] _listenersArray = TaskRunnerListener.NO_TASK_RUNNER_LISTENERS;
	
	public void addTaskRunnerListener(TaskRunnerListener l) {
		synchronized (_listeners) {
			_listeners.add(l);
			_listenersArray = null;
		}
	}
	
	public void removeTaskRunnerListener(TaskRunnerListener l) {
		synchronized (_listeners) {
			_listeners.remove(l);
			_listenersArray = null;
		}	
	}

	public TaskRunner(String name, int threadPriority, int maxTaskPriority) {
		this(name, threadPriority, maxTaskPriority, true);
	}

	public void setThreadPriority(int threadPriority) {
		_thread.setPriority(threadPriority);
	}

	public TaskRunner(String name, int threadPriority, int maxTaskPriority, boolean start) {
		checkParameter("invalid task runner name", name != null && name.length() > 0);
		_queue = new PriorityQueue(maxTaskPriority);
		// The thread is a daemon, so a running worker does not keep the JVM alive.
		_thread = new Thread(name) {
			public void run() {
				runTasks();
			}
		};
		_thread.setPriority(threadPriority);
		_thread.setDaemon(true);
		// Passing start as false lets the caller adjust the runner, for example its thread
		// priority, before calling startRunning.
		if (start) startRunning();
	}
	
	public String getName() {
		return _thread.getName();
	}
	
	public int getThreadPriority() {
		return _thread.getPriority();
	}

	public boolean currentIsScannerThread() {
		if (_thread == Thread.currentThread()) {
			return true;
		}
		return false;
	}

	/**
	 * The queue is the same monitor the add methods and the worker synchronize on. Code that locks
	 * it holds off both new tasks and the worker's next pick.
	 */
	public Object getLockingObject() {
		return _queue;
	}

	/**
	 * The idle flag is cleared and the waiting worker is woken inside the same lock, so the worker
	 * cannot miss a task added between its empty check and its wait.
	 */
	public void addTaskFirst(Task task) {
		synchronized (_queue) {
			_isIdle = false;
			_queue.addTaskFirst(task);
			task.notifyScheduled();
			_queue.notifyAll();
		}
	}
	
	public void addTaskLast(Task task) {
		synchronized (_queue) {
			_isIdle = false;
			_queue.addTaskLast(task);
			task.notifyScheduled();
			_queue.notifyAll();
		}
	}
	
	public void addTaskOnceFirst(Task task) {
		synchronized (_queue) {
			_isIdle = false;
			_queue.addTaskOnceFirst(task);
			task.notifyScheduled();
			_queue.notifyAll();
		}
	}
	
	public void addTaskOnceLast(Task task) {
		synchronized (_queue) {
			_isIdle = false;
			_queue.addTaskOnceLast(task);
			task.notifyScheduled();
			_queue.notifyAll();
		}
	}
	
	public void addMergedTaskFirst(Task task) {
		synchronized (_queue) {
			_isIdle = false;
			// The task notified and queued is the merge result, which may be a different object
			// from the argument.
			Task mergedTask = _queue.addMergedTaskFirst(task);
			mergedTask.notifyScheduled();
			_queue.notifyAll();
		}
	}

	public void addMergedTaskLast(Task task) {
		synchronized (_queue) {
			_isIdle = false;
			Task mergedTask = _queue.addMergedTaskLast(task);
			mergedTask.notifyScheduled();
			_queue.notifyAll();
		}
	}
	
	public void startRunning() {
		if (! _started) {
			_thread.start();
			_started = true;
		}
	}

	public boolean isRunning() {
		if (_started && ! _stopped) return true;
		return false;
	}

	public boolean isIdle() {
		return _isIdle;
	}

	public void stopRunning() {
		try {
			stopRunning(0);
		} catch (InterruptedException e) {
			throw new LoggedRuntimeException("Unexpected interruption when stopping task runner " + getName());
		}
	}

	/**
	 * The flag is cleared and the worker woken first, so a waiting nextTask returns null. The join
	 * then waits up to millisecondWait; by Thread.join, 0 means no limit. Only after that are the
	 * remaining tasks drained. If the thread never started, there is no join and _stopped stays
	 * false.
	 */
	public void stopRunning(long millisecondWait) throws InterruptedException {
		synchronized (_queue) {
			_continue = false;
			_queue.notifyAll();
		}
		if (_started) {
			_thread.join(millisecondWait);
			_stopped = true;
		}
		synchronized (_queue) {
			_queue.removeAllTasks();
		}
	}

	/**
	 * Task failures are caught in executeTask. Only a Throwable from the loop itself, such as the
	 * interruption raised in nextTask, ends the thread, and it is logged here.
	 */
	final void runTasks() {
		try {
			Task task = nextTask();
			while (task != null) {
				executeTask(task);				
				task = nextTask();
			}
		} catch (Throwable ex) {
			Logger.log(getName() + " failed", ex);
		}
	}
	
	/**
	 * The queue lock is released while noTasks fires, so listeners can add tasks without blocking.
	 * The second locked block then checks _continue and emptiness again, because a task may have
	 * arrived in between. notifyAll before wait also wakes any other threads waiting on the queue
	 * monitor.
	 */
	private Task nextTask() {
		while (true) {
			synchronized (_queue) {
				if (_continue) {
					Task task = _queue.nextTask();
					if (task != null) return task;
					_isIdle = true;
				} else {
					return null;
				}
			}
			fireNoTaskEvent();
			synchronized (_queue) {
				if (_continue) {
					if (! _queue.hasTasks()) {
						_queue.notifyAll();
						try {
							_queue.wait();
						} catch (InterruptedException ex) {
							throw new LoggedRuntimeException("Unexpected interruption", ex);
						}
					}
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * The finally block makes sure taskEnded fires even when the task throws. It receives the
	 * Throwable, or null on success.
	 */
	private void executeTask(Task task) {
		Throwable executionException = null;
		fireTaskAboutToStartEvent(task);
		try {
			task.run();
		} catch (Throwable ex) {
			Logger.log(task.getName() + " failed", ex);
			executionException = ex;
		} finally {
			fireTaskEndedEvent(task, executionException);
		}
	}
	
	/**
	 * Each listener call is guarded on its own, so one failing listener neither skips the others
	 * nor stops the worker.
	 */
	private void fireTaskAboutToStartEvent(Task task) {
		synchronized (_listeners) {
			updateListenerArray();
			for (int i = 0; i < _listenersArray.length; i++) {
				try {
					_listenersArray[i].taskAboutToStart(task);
				} catch (Throwable ex) {
					Logger.log("listener failed", ex);
				}
			}
		}
	}
	
	private void fireTaskEndedEvent(Task task, Throwable executionException) {
		synchronized (_listeners) {
			updateListenerArray();
			for (int i = 0; i < _listenersArray.length; i++) {
				try {
					_listenersArray[i].taskEnded(task, executionException);
				} catch (Throwable ex) {
					Logger.log("listener failed", ex);
				}
			}
		}
	}
	
	private void fireNoTaskEvent() {
		synchronized (_listeners) {
			updateListenerArray();
			for (int i = 0; i < _listenersArray.length; i++) {
				try {
					_listenersArray[i].noTasks();
				} catch (Throwable ex) {
					Logger.log("listener failed", ex);
				}
			}
		}		
	}
	
	private void updateListenerArray() {
		if (_listenersArray == null) {
			_listenersArray = (TaskRunnerListener[]) _listeners.toArray(TaskRunnerListener.NO_TASK_RUNNER_LISTENERS);
		}		
	}
	
}
