/*
 * Guards a running flag with the object's monitor so that set and reset strictly alternate across
 * threads; val reads the flag without blocking.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util;

public class AgloMonitor {
	// semaphore to control interrupt access to layout on-going indicator
	private boolean layoutRunning;

	public AgloMonitor() {
		this.layoutRunning = false;
	}

	public synchronized boolean val() {
		return this.layoutRunning;
	}

	/**
	 * Waits, ignoring interrupts, until the flag is clear, then claims it.
	 */
	public synchronized boolean set() {
		while (this.layoutRunning) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
		this.layoutRunning = true;
		notify();
		return true;
	}

	public synchronized boolean reset() {
		while (!this.layoutRunning) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
		layoutRunning = false;
		notify();
		return true;
	}
}
