package com.lanrivia.assist.eclipse.junit.model.exec;

import java.util.EventListener;

/**
 * Listener for per-row results. Each call delivers one JUnitExecutionEvent.
 */
public interface JUnitExecutionListener extends EventListener 
{
	/*
	 * Called when a JUnit execution has produced a result.
	 * 
	 * @param e - JUnitExecutionEvent - Contains the data structure for the row result. 
	 */
	public void junitExecutionRun (JUnitExecutionEvent e);
}
