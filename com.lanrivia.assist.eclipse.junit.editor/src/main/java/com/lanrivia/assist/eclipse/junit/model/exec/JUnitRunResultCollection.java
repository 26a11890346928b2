/*
 * Keeps at most one run result per test method name and notifies registered listeners each time a
 * result is stored. New results go in through updateRowResult, which drops any entry with the same
 * name, appends the new one at the end, and then calls every listener synchronously on the
 * caller's thread. The result list and the listener list are each guarded by a lock on the list
 * itself.
 */
package com.lanrivia.assist.eclipse.junit.model.exec;

import java.util.ArrayList;
import java.util.List;

public class JUnitRunResultCollection {

	/**
	 * Elements are JUnitRunResult in insertion order; a replaced result moves to the end.
	 */
	private final List									junitRunResultList				= new ArrayList();
	private final List									junitExecutionListeners			= new ArrayList();

	public JUnitRunResultCollection() {
	}
	
	/**
	 * Returns the first result whose method name equals methodName, or null if none matches.
	 */
	public JUnitRunResult getRunResult(String methodName) {
		synchronized (junitRunResultList) {
			JUnitRunResult runResult;
			for (int i = 0; i < junitRunResultList.size(); i++) {
				runResult = getRunResult(i);
				if (runResult.getMethodName().equals(methodName)) {
					return runResult;
				}
			}
			return null;
		}
	}

	public JUnitRunResult getRunResult(int i) {
		synchronized (junitRunResultList) {
			return (JUnitRunResult) junitRunResultList.get(i);
		}
	}

	public int size() {
		synchronized (junitRunResultList) {
			return junitRunResultList.size();
		}
	}

	public boolean remove(String methodName) {
		synchronized (junitRunResultList) {
			for (int i = 0; i < junitRunResultList.size(); i++) {
				JUnitRunResult exisitingRunResult = getRunResult(i);
				if (exisitingRunResult.getMethodName().equals(methodName)) {
					junitRunResultList.remove(i);
					return true;
				}
			}
			return false;
		}
	}

	public void updateRowResult(JUnitRunResult newRunResult) {
		synchronized (junitRunResultList) {
			int index = -1;
			for (int i = 0; i < junitRunResultList.size(); i++) {
				JUnitRunResult exisitingRunResult = getRunResult(i);
				// if the method name is the same, replace the 
				// old test result with the latest test result.
				if (exisitingRunResult.getMethodName().equals(newRunResult.getMethodName())) {
					// Keeps the last matching index; since only this method adds results and it
					// keeps names unique, there is at most one match.
					index = i;
				}
			}
			if (index == -1) {
				junitRunResultList.add(newRunResult);
			} else {
				// Removing and re-adding moves the result to the end, so indices obtained for
				// getRunResult(int) shift after an update.
				junitRunResultList.remove(index);
				junitRunResultList.add(newRunResult);
			}
		}
		
		// The event is fired after the result lock is released but while the listener lock is
		// held. Listeners can therefore read this collection, while adding or removing listeners
		// from another thread waits until every listener has returned.
		JUnitExecutionEvent event = new JUnitExecutionEvent(newRunResult);
		fireJUnitExecutionEvent(event);
	}

	public void clearElements() {
		synchronized (junitRunResultList) {
			junitRunResultList.clear();
		}
	}
	
	public void clearListeners() {
		synchronized (junitExecutionListeners) {
			junitExecutionListeners.clear();
		}
	}
	
	public String toString() {
		synchronized (junitRunResultList) {
			String result = "size = " + junitRunResultList.size() + System.getProperty("line.separator");
			for (int i = 0; i < junitRunResultList.size(); i++) {
				JUnitRunResult runResult = getRunResult(i);
				
				result += "[" + i + "] " + runResult.toString() + System.getProperty("line.separator");
			}
			return result;
		}
	}
	
	public void addJUnitExecutionListener(JUnitExecutionListener listener) {
		synchronized (junitExecutionListeners) {
			junitExecutionListeners.add(listener);	
		}
	}

	public void removeJUnitExecutionListener(JUnitExecutionListener listener) {
		synchronized (junitExecutionListeners) {
			junitExecutionListeners.remove(listener);
		}
	}

	private void fireJUnitExecutionEvent(JUnitExecutionEvent event) {
		synchronized (junitExecutionListeners) {
			for (int i = 0; i < junitExecutionListeners.size(); i++) {
				((JUnitExecutionListener) junitExecutionListeners.get(i)).junitExecutionRun(event);
			}
		}
	}
}
