package com.lanrivia.assist.eclipse.junit.model.exec;

/**
 * Carries one JUnitRunResult to listeners, fixed when the event is created.
 */
public class JUnitExecutionEvent {
	// The result to publish
	private final JUnitRunResult junitRunResult ;
	
	// Constructor.
	public JUnitExecutionEvent (JUnitRunResult junitRunResult)
	{
		this.junitRunResult = junitRunResult ;
	}
	
	// Method to get the result.
	public JUnitRunResult getJUnitRunResult()
	{
		return junitRunResult ;
	}
}
