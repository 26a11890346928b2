/*
 * Serves as the do-nothing default and as a base class, so a subclass overrides only the callbacks
 * it needs.
 */
package com.lanrivia.clospan.util;

/**
 * Reports nothing and is never cancelled.
 */
public class NullCloSpanProgressMonitor implements CloSpanProgressMonitor {
	public void beginTask(String name, int totalWork) {
	}

	public void worked(int work) {
	}

	public void subTask(String name) {
	}

	public void setTaskName(String name) {
	}

	public boolean isCanceled() {
		return false;
	}

	public void done() {
	}
}
