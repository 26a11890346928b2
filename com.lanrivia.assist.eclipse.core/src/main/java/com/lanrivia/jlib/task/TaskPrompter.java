package com.lanrivia.jlib.task;

/**
 * Shows a prompt for a persistent task. isPrompterOpen reports whether it is free to take another
 * prompt.
 */
public interface TaskPrompter {
	
	/**
	 * Return true if this prompter is not already in use.
	 * @return the status of the prompter
	 */
	public boolean isPrompterOpen();

	/**
	 * <p>Display the prompt or other user-interaction to the user.
	 * @param scheduler the scheduler
	 * @param task the task this prompt should be for
	 * @param secondsToWait number of seconds to wait
	 * @param autoExecute auto execute at the end of the wait period if true
	 */
	public void promptAndRunTask(
			PersistentTaskManager scheduler,
			PersistentTask task,
			int secondsToWait,
			boolean autoExecute);

}
