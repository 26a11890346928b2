/*
 * Holds pending test executables in a fixed number of FIFO lists indexed by priority, and runs as
 * an Eclipse job that drains them. Callers add elements with push, may promote them with
 * changePriority, and then schedule the job. The run method pops every element from index 0 upward
 * and wraps each in an unstarted thread. It then empties the lists and starts all the threads
 * without waiting for them. All list access locks the priorityQueue array, so producers and the
 * job thread can interleave, and push keeps each element, compared with equals, at most once
 * across all levels.
 */
package com.lanrivia.assist.eclipse.junit.model.exec;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.preferences.TestsEditorPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class JUnitJobQueue extends Job {
	
	/**
	 * One LinkedList per priority level; pop scans from index 0, so a lower index means higher
	 * priority.
	 */
	private final LinkedList[]						priorityQueue;
	/**
	 * Set from outside; run checks it on every loop pass and never resets it, so once true every
	 * later run cancels until setCanceled(false) is called.
	 */
	private boolean									canceled							= false;
	/**
	 * One-shot override: lets a single run proceed while the execution preference is off, and run
	 * clears it again.
	 */
	private boolean									overridePreferenceToExecute			= false;
	private TestsEditorPreferences					preferences							= TestsEditorPreferences.getDefault();
	
	public JUnitJobQueue() {
		this("JUnit Editor TestCase Execution", 3);
	}
	
	private JUnitJobQueue(String name, int priorityLevel) {
		super(name);
		// Requires at least two levels; the public constructor passes three.
		if (priorityLevel > 1) {
			priorityQueue = new LinkedList[priorityLevel];
			synchronized (priorityQueue) {
				for (int i = 0; i < priorityQueue.length; i++) {
					priorityQueue[i] = new LinkedList();
				}
			}
			// With the workspace root as its scheduling rule, the job does not run at the same
			// time as other jobs whose rules conflict with the root.
			setRule(ResourcesPlugin.getWorkspace().getRoot());
		} else {
			priorityQueue = null;
			throw new IllegalStateException(
					"A JUnitJobQueue must have at least one priority level.");
		}
	}
	
	public void setCanceled(boolean value) {
		this.canceled = value;
	}

	public boolean isOverridePreferenceToExecute() {
		return overridePreferenceToExecute;
	}

	public void setOverridePreferenceToExecute(boolean overridePreferenceToExecute) {
		this.overridePreferenceToExecute = overridePreferenceToExecute;
	}
	
	public boolean isQueueEmpty() {
		synchronized (priorityQueue) {
			for (int i = 0; i < priorityQueue.length; i++) {
				if (!priorityQueue[i].isEmpty()) {
					return false;
				}
			}
			return true;
		}
	}

	public void removeAllQueueElements() {
		synchronized (priorityQueue) {
			for (int i = 0; i < priorityQueue.length; i++) {
				if (!priorityQueue[i].isEmpty()) {
					priorityQueue[i].clear();
				}
			}
		}
	}
	
	public int queueSize() {
		synchronized (priorityQueue) {
			int size = 0;
			for (int i = 0; i < priorityQueue.length; i++) {
				size += priorityQueue[i].size();
			}
			return size;
		}
	}
	
	public int getPriorityCount() {
		return priorityQueue.length;
	}
	
	/**
	 * Returns the priority index holding an element equal to needle, or -1; with remove set it
	 * also deletes that first match.
	 */
	private int findOnQueue(JUnitExecutable needle, boolean remove) {
		synchronized (priorityQueue) {
			for (int i = 0; i < priorityQueue.length; i++) {
				for (int j = 0; j < priorityQueue[i].size(); j++) {
					JUnitExecutable haystackElt = (JUnitExecutable) priorityQueue[i]
							.get(j);
					if (needle.equals(haystackElt)) {
						if (remove) {
							priorityQueue[i].remove(j);
						}
						return i;
					}
				}
			}
			return -1;
		}
	}
	
	/**
	 * Removes only the first element whose method name matches, scanning from index 0 upward.
	 */
	public boolean removeFromQueue(String methodName) {
		synchronized (priorityQueue) {
			JUnitExecutable haystackElt;
			for (int i = 0; i < priorityQueue.length; i++) {
				for (int j = 0; j < priorityQueue[i].size(); j++) {
					haystackElt = (JUnitExecutable) priorityQueue[i].get(j);
					if (methodName.equals(haystackElt.getMethodName())) {
						priorityQueue[i].remove(j);
						return true;
					}
				}
			}
			return false;
		}
	}
	
	public void push(JUnitExecutable executable, int priority) {
		synchronized (priorityQueue) {
			int isOnQueueIndex = findOnQueue(executable, false);
			// Pushing again at the same level keeps the element's place in line. Pushing at
			// another level moves it to the tail of the new list: an element at level 2 pushed
			// with priority 0 is removed from level 2 and appended to level 0.
			if (isOnQueueIndex == priority) {
				return;
			} else if (isOnQueueIndex == -1) {
				priorityQueue[priority].addLast(executable);
			} else {
				findOnQueue(executable, true);
				priorityQueue[priority].addLast(executable);
			}
		}
	}
	
	/**
	 * Also true for an empty queue, since no element that should run is found.
	 */
	public boolean allElementsIgnored() {
		synchronized (priorityQueue) {
			for (int i = 0; i < priorityQueue.length; i++) {
				for (int j = 0; j < priorityQueue[i].size(); j++) {
					if (!((JUnitExecutable)priorityQueue[i].get(j)).shouldBeIgnored()) {
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Only promotes: an element moves when its current index is greater than the requested one. An
	 * element not on the queue reports -1, which is below any valid priority, so the next branch
	 * leaves it alone.
	 */
	public void changePriority(JUnitExecutable executable, int priority) {
		synchronized (priorityQueue) {
			int isOnQueueIndex = findOnQueue(executable, false);
			if (isOnQueueIndex == priority) {
				return;
			} else if (isOnQueueIndex < priority) {
				return;
			} else if (isOnQueueIndex == -1) {
				return;
			} else {
				findOnQueue(executable, true);
				priorityQueue[priority].addLast(executable);
			}
		}
	}
	
	/**
	 * Takes the head of the first non-empty list, giving FIFO order within a level and strict
	 * priority across levels; returns null when all lists are empty.
	 */
	final JUnitExecutable pop() {
		synchronized (priorityQueue) {
			JUnitExecutable result = null;
			for (int i = 0; i < priorityQueue.length; i++) {
				if (!priorityQueue[i].isEmpty()) {
					result = (JUnitExecutable) priorityQueue[i].getFirst();
					priorityQueue[i].remove(0);
					break;
				}
			}
			if (result != null) {
				return result;
			} else if (queueSize() != 0) {
				throw new IllegalStateException();
			} else {
				return null;
			}
		}
	}
	
	public String toString() {
		String result = "";
		for (int i = 0; i < priorityQueue.length; i++) {
			result += "priority [" + i + "]" + System.getProperty("line.separator");
			Iterator iter = priorityQueue[i].iterator();
			while (iter.hasNext()) {
				JUnitExecutable exec = (JUnitExecutable) iter.next();
				result += " -- > " + exec.toString() + System.getProperty("line.separator");
			}
			
		}
		
		return result;
	}
	
	public IStatus run(IProgressMonitor monitor) {
		// Nothing runs unless the execution preference is on or the override was set; skipping
		// returns OK and leaves the queue untouched.
		if (preferences.getExecutionToggle() ||
				isOverridePreferenceToExecute()) {
			setOverridePreferenceToExecute(false);
		} else {
			return new JobStatus(IStatus.OK, JUnitJobQueue.this, "");
		}
		if (isQueueEmpty()) {
			monitor.beginTask("Running set of queued JUnit tests.", 0);
			monitor.done();
			return new JobStatus(IStatus.OK, JUnitJobQueue.this, "");
		}
		// Total work is the element count at this point; each pop below reports one unit.
		monitor.beginTask("Running set of queued JUnit tests.", queueSize());
		
		ArrayList threadsToExecute = new ArrayList();
		
		while (queueSize() != 0) {
			synchronized(priorityQueue) {
				// Cancellation discards every remaining element and returns CANCEL before any
				// collected thread is started, so none of this run's tests execute.
				if (canceled || monitor.isCanceled()) {
					this.removeAllQueueElements();
					return new JobStatus(IStatus.CANCEL, JUnitJobQueue.this, "");
				}
			}
			
			synchronized (priorityQueue) {
				threadsToExecute.add(new Thread() {
					// This field initializer runs on the job thread, inside the lock, while the
					// anonymous Thread is constructed, so the pop happens here and not when the
					// thread starts.
					final JUnitExecutable nextExecutable = pop();
					public void run() {
						try {
							// Ignored elements are still popped and counted as work but never
							// executed; exceptions from execute are logged so one failing test
							// does not stop the others.
							if (nextExecutable != null && !nextExecutable.shouldBeIgnored()) {
								nextExecutable.execute();
							}
						}  catch (Exception e) {
							CodeProTestsEditorPlugin.log(e);
						}
					}
				});
			}
			monitor.worked(1);
		} 
		
		// Anything pushed after the loop saw an empty queue is discarded here before the threads
		// start.
		synchronized (priorityQueue) {
			for (int i = 0; i < priorityQueue.length; i++) {
				if (!priorityQueue[i].isEmpty()) {
					priorityQueue[i].clear();
				}
			}
		}
		
		// The threads start only after the queue is drained and cleared, and they run
		// concurrently; the job reports done without joining them.
		for (int i = 0; i < threadsToExecute.size(); i++) {
			((Thread)threadsToExecute.get(i)).start();
		}
		
		monitor.done();
		
		return new JobStatus(IStatus.OK, JUnitJobQueue.this, "");
	}
}
