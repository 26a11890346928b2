/*
 * Signals termination once duration milliseconds pass after processHasStarted; before that call
 * stopTime is 0, so shouldBeTerminated already returns true.
 */
package com.lanrivia.assist.eclipse.junit.execution.util;

public class TimeBasedProcessTerminator
	implements ProcessTerminator
{
	private long duration;
	private long stopTime;

	public TimeBasedProcessTerminator(long duration)
	{
		this.duration = duration;
	}

	public void processHasStarted()
	{
		stopTime = Math.min(System.currentTimeMillis() + duration, Long.MAX_VALUE);
	}

	public boolean shouldBeTerminated()
	{
		if (System.currentTimeMillis() >= stopTime)
		{
			return true;
		}
		return false;
	}

}
