/*
 * Implements each listener callback as an empty method, so subclasses override only the events
 * they need, as runTasksAndWait does for taskEnded and noTasks.
 */
package com.lanrivia.jlib.task;

/**
 * Utility listener implementation with no behavior.
 */
public class PersistentTaskManagerAdapter implements PersistentTaskManagerListener
	{
	public void taskAdded(PersistentTask task) { }
	public void taskRemoved(PersistentTask task) { }
	public void taskAboutToStart(PersistentTask task) { }
	public void taskEnded(PersistentTask task, Throwable exception) { }
	public void noTasks() { }
	public void refreshTasks() { }
	}
