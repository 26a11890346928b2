package com.lanrivia.jlib.task;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLResolver;

import java.util.Date;

/**
 * Defines tasks which may be persisted.
 */
public interface PersistentTask extends Task, PersistentTaskConstants {

	/** Answers the task's unique identifier. */
	public String getIdentifier();

	/** Answers the descriptive text of the task.  The text will never be <tt>null</tt>. */
	public String getDescription();

	/**
	 * Answers the method by which the task enters into the startup job processing queue.
	 * The task may execute before or after other task, similar to interrupt processing in
	 * an operating system.
	 */
	public TaskStart getTaskStart();

	/** Answers true iff the task doesn't show up as a user task, so a user should not attempt to delete it. */
	public boolean isSystemTask();

	/** Answers whether or not, and, if so, to whom this task requests
	 * a user prompt request occurs requesting whether or not to run the task. */
	public TaskPrompt getTaskPrompt();

	/**
	 * Answer's the status of this task.  If the task is running, this returns
	 * {@link #STATUS_RUNNING}.  If this task has never run, this
	 * returns {@link #STATUS_NEVER_RUN}.  If the task executed and was canceled or
	 * failed, this returns {@link #STATUS_CANCELED}or {@link #STATUS_FAILED},respectively.
	 * Otherwise it returns {@link #STATUS_COMPLETED}.
	 */
	public int getStatus();

	/**
	 * Answer's the time when this was last completed, or <tt>null</tt> if this
	 * task never completed executing.
	 */
	public Date getLastCompletionTime();

	/**
	 * Answers the exception, if any, thrown on the last executing of this task.
	 * If this method returns <tt>null</tt>, then this task either never started
	 * or completed successfully.
	 */
	public Exception getLastException();

	/** Answers a description of this task's current status. */
	public String getStatusDescription();

	/**
	 * Answers the flag which controls whether or not this task appears in a user menu.
	 */
	public boolean getShowTaskInMenu();

	/**
	 * Sets the flag whether or not this task appears in the UI menu.
	 */
	public void setShowTaskInMenu(boolean show);

	/**
	 * Releases any resources held by the task.  Methods on this instance may
	 * only be called before this method is called, otherwise the behavior
	 * is undefined.
	 */
	public void dispose();

	/** Answers the type of the task, so it can be reconstructed from XML. */
	public String getScheduledTaskType();

	/**
	 * Returns the XML element for this instance, and any embedded instances.
	 */
	public XMLElement toXML();

	/**
	 * Used for debugging purposes to append information about
	 * the contents of the task to the writer.
	 */
	public void appendTraceInfo(PrintStringWriter writer);

	/**
	 * Defines a factory for reconstructed tasks.
	 */
	public interface Factory {

		/**
		 * Returns a reconstructed task given the provided XML element and resolver.
		 * The result of this method is not expected to be <tt>null</tt>
		 */
		public PersistentTask fromXML(XMLElement element, XMLResolver resolver);

	} // Factory

} // PersistentTask
