package com.lanrivia.assist.eclipse.junit.execution.util;

/**
 * A caller calls processHasStarted once before waiting, then calls shouldBeTerminated on each
 * polling pass to decide whether to give up.
 */
public interface ProcessTerminator
{
	/**
	 * A ProcessTerminator when passed to getData() that that causes the process
	 * to never be terminated due to timing.  This allows other thrown exceptions
	 * or break conditions to terminate the process.
	 */
	public static final ProcessTerminator NEVER_TERMINATE = new ProcessTerminator()
	{
		public void processHasStarted()
		{
		}

		public boolean shouldBeTerminated()
		{
			return false;
		}
	};

	/**
	 * Called when the process actually starts.
	 */
	public void processHasStarted();

	/**
	 * Indicates if the process should be terminated.
	 *
	 * @return If the process should be terminated.
	 */
	public boolean shouldBeTerminated();
}
