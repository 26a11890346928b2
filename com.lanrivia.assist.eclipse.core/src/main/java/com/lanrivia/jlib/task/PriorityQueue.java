/*
 * Holds queued tasks in one FIFO list per priority level, from 0 up to the maximum given at
 * construction, and hands them out highest level first. The add methods put a task at the front or
 * back of its level's list. The "once" variants also record the task in a shared set, so an equal
 * task is refused until it leaves the queue. The merged variants first fold every mergeable task
 * already queued at that level into the new one. The class holds no lock itself, so TaskRunner
 * wraps every call in a lock on the queue.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.jlib.util.JLibUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class PriorityQueue extends JLibUtils {
	
	/**
	 * One list per priority level. Index i holds tasks whose getTaskPriority() is i, so a maximum
	 * of 2 gives three lists, indices 0 to 2.
	 */
	private final LinkedList[] _lists;
	/**
	 * Tasks added through the "once" methods stay here until nextTask or a merge removes them, so a
	 * second "once" add of an equal task is refused while the first is still queued.
	 */
	private final Set _singletons = new HashSet();
	
	public PriorityQueue(int maxTaskPriority) {
		checkParameter("invalid maximum priority", maxTaskPriority >= 0);
		_lists = new LinkedList[maxTaskPriority + 1];
		for (int i = 0; i <= maxTaskPriority; i++) {
			_lists[i] = new LinkedList();
		}
	}
	
	public void addTaskFirst(Task task) {
		_lists[getTaskPriority(task)].addFirst(task);
	}
	
	public void addTaskLast(Task task) {
		_lists[getTaskPriority(task)].addLast(task);
	}
	
	/**
	 * Returns false and queues nothing when an equal task is already in _singletons.
	 */
	public boolean addTaskOnceFirst(Task task) {
		if (! _singletons.add(task)) return false;
		addTaskFirst(task);
		return true;
	}
	
	public boolean addTaskOnceLast(Task task) {
		if (! _singletons.add(task)) return false;
		addTaskLast(task);
		return true;
	}
	
	/**
	 * Tasks added this way are not recorded in _singletons, so a later "once" add of an equal task
	 * is not refused because of them.
	 */
	public Task addMergedTaskFirst(Task task) {
		LinkedList list = _lists[getTaskPriority(task)];		
		Task mergedTask = mergeTask(list, task);
		list.addFirst(mergedTask);
		return mergedTask;
	}
	
	public Task addMergedTaskLast(Task task) {
		LinkedList list = _lists[getTaskPriority(task)];
		Task mergedTask = mergeTask(list, task);
		list.addLast(mergedTask);
		return mergedTask;
	}
	
	/**
	 * Walks the whole list, not just to the first match. After each merge the result becomes the
	 * task merged with the remaining entries, so A, B, C can all collapse into one task. Each
	 * absorbed task is removed from the list and from _singletons.
	 */
	private Task mergeTask(List list, Task task) {
		Task newTask = task;
		Iterator iter = list.listIterator();
		while (iter.hasNext()) {
			Task queuedTask = (Task) iter.next();
			Task mergedTask = newTask.merge(queuedTask);
			if (mergedTask != null) {
				newTask = mergedTask;
				iter.remove();
				_singletons.remove(queuedTask);
			}
		}
		return newTask;
	}
	
	/**
	 * Scans from the highest index down, so a priority 2 task is returned before any priority 0
	 * task. Within a level the front of the list goes first. Returns null when every list is
	 * empty.
	 */
	public Task nextTask() {
		for (int i = _lists.length - 1; i >= 0; i--) {
			if (_lists[i].size() > 0) {
				Task task = (Task) _lists[i].removeFirst();
				_singletons.remove(task);
				return task;
			}
		}
		return null;
	}
	
	public boolean hasTasks() {
		for (int i = _lists.length - 1; i >= 0; i--) {
			if (_lists[i].size() > 0) return true;
		}
		return false;
	}
	
	/**
	 * Drains through nextTask rather than clearing the lists, so each removed task is also dropped
	 * from _singletons.
	 */
	public void removeAllTasks() {
		while (hasTasks()) {
			nextTask();
		}		
	}
	
	private int getTaskPriority(Task task) {
		int taskPriority = task.getTaskPriority();
		// Valid priorities run from 0 to maxTaskPriority inclusive.
		checkParameter("invalid task priority", taskPriority >= 0 && taskPriority < _lists.length);
		return taskPriority;
	}
	
}
