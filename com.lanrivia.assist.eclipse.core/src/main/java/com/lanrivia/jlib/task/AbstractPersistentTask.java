package com.lanrivia.jlib.task;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLResolver;

import java.util.Date;

/**
 * Superclass of all tasks which may be persisted.
 * Derived classes which wish to provide XML-based construction
 * must provide a constructor which takes an {@link XMLElement} and an
 * {@link XMLResolver} as parameters.
 * The following is template for such a constructor:
 * <pre>
 *	  private SampleTask(XMLElement element, XMLResolver resolver) {
 *
 *		  super(element, resolver);
 *		  lastTaskResult = element.getIntValueEnsured(TASK_LABEL);
 *
 *	  } // SampleTask(XMLElement, XMLResolver)
 * </pre>
 * Of course this example uses XMLResolver to
 * handle any references to task identifiers.
 */
public abstract class AbstractPersistentTask extends AbstractTask implements PersistentTask {

	/** Used to ensure that all identifiers are unique. */
	private static long _nextIdentifier = 0L;

	/** The unique identifier of the task. */
	private final String _identifier;

	/** Controls when the task is run relative to the startup job processing. */
	private final TaskStart _taskStart;

	/** Controls whether or not a user or administrator should be prompted prior to the task's execution. */
	private final TaskPrompt _taskPrompt;

	/** True iff the task does not show up as a user task. */
	private final boolean _isSystemTask;

	/** The execution status of the task. */
	private boolean _isRunning = false;

	/** The exception that was thrown during the last execution of the task. */
	private Exception _lastException;

	/** Constant value used to flag that the task has not been completed. */
	private static final long NO_COMPLETION_TIME = 0L;

	/** The time in millis when this task was last completed (or {@link #NO_COMPLETION_TIME}). */
	private long _lastCompletionTime = NO_COMPLETION_TIME;

	/** The optional descriptive text for this task. */
	private String _description;

	/** Flag to control whether or not a task appears in a user menu. */
	private boolean _showTaskInMenu = false;


	/**
	 * Constructs an instance of this class using the specified attributes.
	 */
	public AbstractPersistentTask(
		String name, String description, int taskPriority, TaskStart taskStart,
		TaskPrompt taskPrompt, boolean isSystemTask)
	{
		super(name, taskPriority);
		// Identifiers come from a counter: the first task gets "0", the next "1", and so on. Tasks
		// rebuilt from XML also take a new value here; the stored identifier is only passed to the
		// resolver.
		_identifier = Long.toString(_nextIdentifier++);
		// A null start or prompt becomes NEVER, so toXML() can call their toXML() without a null
		// check.
		_taskStart = (taskStart != null) ? taskStart : TaskStart.NEVER;
		_taskPrompt = (taskPrompt != null) ? taskPrompt : TaskPrompt.NEVER;
		_isSystemTask = isSystemTask;
		// Keeps the PersistentTask rule that the description is never null.
		_description = (description != null) ? description : "";

	} // AbstractPersistentTask(String, String, int, TaskStart, TaskPrompt, boolean)


	/**
	 * @see PersistentTask#getIdentifier
	 */
	public String getIdentifier() {
		return _identifier;
	} // getIdentifier()


	/**
	 * @see PersistentTask#getTaskStart
	 */
	public TaskStart getTaskStart() {
		return _taskStart;
	} // getTaskStart()


	/**
	 * @see PersistentTask#getTaskPrompt
	 */
	public TaskPrompt getTaskPrompt() {
		return _taskPrompt;
	} // getTaskPrompt()


	/**
	 * @see PersistentTask#isSystemTask()
	 */
	public boolean isSystemTask() {
		return _isSystemTask;
	} // isSystemTask()


	/**
	 * Answers the exception, if any, thrown on the last executing of this task.
	 * If this method returns <tt>null</tt>, then this task either never started
	 * or completed successfully.
	 */
	public Exception getLastException() {
		return _lastException;
	} // getLastException()


	/**
	 * Answers the descriptive text for this task.
	 */
	public String getDescription() {
		return _description;
	} // getDescription()


	/**
	 * Answers the flag which controls whether or not this task appears in a user menu.
	 */
	public boolean getShowTaskInMenu() {
		return _showTaskInMenu;
	} // getShowTaskInMenu()


	/**
	 * Sets the flag whether or not this task appears in the UI menu.
	 */
	public void setShowTaskInMenu(boolean show) {
		_showTaskInMenu = show;
	} // setShowTaskInMenu(boolean)


	/**
	 * @see com.lanrivia.jlib.task.PersistentTask#dispose()
	 */
	public void dispose() {
		// nothing to dispose of
	} // dispose()


	/**
	 * @see PersistentTask#getStatus()
	 */
	public int getStatus() {
		// Running is checked first, because a previous exception is cleared only when the next run
		// starts.
		if (_isRunning) { return STATUS_RUNNING; }
		Exception ex = getLastException();
		if (ex != null) {
			// An InterruptedException counts as cancellation; any other exception counts as
			// failure.
			return ((ex instanceof InterruptedException) ? STATUS_CANCELED : STATUS_FAILED);
		}
		// A completion time of zero marks a task that never completed.
		return ((_lastCompletionTime != NO_COMPLETION_TIME) ? STATUS_COMPLETED : STATUS_NEVER_RUN);

	} // getStatus()


	/**
	 * @see PersistentTask#getStatusDescription()
	 */
	public String getStatusDescription() {
		if (_isRunning) { return "Running..."; }
		Exception ex = getLastException();
		if (ex != null) {
			// The cancellation time shown is the one stamped in runTask's finally block.
			return (ex instanceof InterruptedException)
				? new StringBuffer("Canceled: ").append(new Date(_lastCompletionTime)).toString()
				: new StringBuffer("Failed: ").append(ex.toString()).toString();
		}
		return (_lastCompletionTime != NO_COMPLETION_TIME)
			? new StringBuffer("Completed: ").append(new Date(_lastCompletionTime)).toString()
			: "";

	} // getStatusDescription()


	/**
	 * @see PersistentTask#getLastCompletionTime()
	 */
	public Date getLastCompletionTime() {
		return (_lastCompletionTime != NO_COMPLETION_TIME) ? new Date(_lastCompletionTime) : null;
	} // getLastCompletionTime()


	/**
	 * Runs the task, appropriately trapping and handling any exceptions thrown.
	 */
	final protected void runTask() {

		// Setting these before the run makes getStatus() report running, not the previous outcome,
		// while the task executes.
		_isRunning = true;
		_lastException = null;// starting, reset last exception
		try {
			runScheduledTask();
		} catch (InterruptedException ex) {
			// Cancellation is recorded but not logged.
			_lastException = ex;
		} catch (Exception ex) {
			Logger.log("unexpected scheduled task exception", ex);
			_lastException = ex;
		} finally {
			// This runs on every exit, so _isRunning is always cleared and the time is stamped
			// after success, cancellation and failure alike.
			_isRunning = false;
			_lastCompletionTime = System.currentTimeMillis();
		}

	} // runTask()


	/**
	 * Runs the activity of the scheduled task.  This method should not be given
	 * any work to do, which it cannot accomplish in a reasonable amount of time.
	 * That is, if the work to be done cannot be accomplished in a moderate amount
	 * of time, then it should be partitioned into multiple components, and a
	 * separate task should be defined for each piece.
	 */
	abstract protected void runScheduledTask() throws Exception;


	/**
	 * Returns the XML element for this instance, and any embedded instances.
	 * Due to the abstract nature of this class,
	 * this superclass method should only be called from the subclass method.  Consider
	 * the following sample:
	 * <pre>
	 *	 // construction
	 *	 {
	 *		 super(element, resolver);
	 *		 lastTaskResult = element.getIntValueEnsured(TASK_LABEL);
	 *	 }
	 *
	 *	 // reconstruction
	 *	 {
	 *		 XMLElement elem = super.toXML();
	 *		 elem.setValue(TASK_LABEL, lastTaskResult);
	 *		 return elem;
	 *	 }
	 * </pre>
	 * Of course this example uses XMLResolver to
	 * handle any references to task identifiers.
	 */
	public XMLElement toXML() {

		XMLElement elem = new XMLElement(SCHEDULED_TASK_TAG);
		elem.setValue(TASK_TYPE_LABEL, getScheduledTaskType());
		elem.setValue(IDENTIFIER_LABEL, getIdentifier());
		elem.setValue(NAME_LABEL, getName());
		// The defaults given here (0, "", false) match the ones the XML constructor falls back on.
		elem.setValue(PRIORITY_LABEL, getTaskPriority(), 0);
		elem.setValue(DESCRIPTION_LABEL, getDescription(), "");
		elem.setValue(SYSTEM_TASK_LABEL, isSystemTask(), false);
		elem.setValue(SHOW_TASK_IN_MENU_LABEL, getShowTaskInMenu(), false);
		// A start or prompt child is added only when its value yields an element.
		XMLElement startElem = getTaskStart().toXML();
		if (startElem != null) {
			elem.addChild(startElem);
		}
		XMLElement promptElem = getTaskPrompt().toXML();
		if (promptElem != null) {
			elem.addChild(promptElem);
		}

		return elem;

	} // toXML()


	/**
	 * Constructor required by subclasses to perform the work of this class's
	 * constructor.  This constructor provides the ability to reconstruct
	 * an instance from an XML element.  This XML should not be trusted without
	 * verification, as it may have been modified or generated from an older
	 * or newer version which may not have been designed correctly.
	 * 
	 * Thus after the element has been processed, it should
	 * be examined for structural correctness.  That is, it should be checked
	 * for missing required values and children, as well as to ensure that there
	 * are no unknown elements.  Missing or incorrect information should be
	 * handled intelligently.
	 */
	protected AbstractPersistentTask(XMLElement element, XMLResolver resolver) {

		// The fallback name "<Unknown>" and priority 0 pass AbstractTask's checks for a non-empty
		// name and a non-negative priority. A negative stored priority still fails, and a missing
		// description becomes "".
		this(
			element.getNonEmptyValue(NAME_LABEL, "<Unknown>"),
			element.getValue(DESCRIPTION_LABEL),
			element.getIntValueEnsured(PRIORITY_LABEL, 0),
			TaskStart.fromXML(element.getChildNamed(TASK_START_TAG), resolver),
			TaskPrompt.fromXML(element.getChildNamed(TASK_PROMPT_TAG), resolver),
			element.getBooleanValueEnsured(SYSTEM_TASK_LABEL, false));
		// The menu flag is not a constructor parameter, so it is restored after this(...).
		setShowTaskInMenu(element.getBooleanValueEnsured(SHOW_TASK_IN_MENU_LABEL, false));

		// The resolver receives this instance before any subclass constructor body runs, so
		// subclass fields are still unset at that point.
		try {
			String taskID = element.getValue(IDENTIFIER_LABEL);
			if (taskID != null && taskID.length() > 0) {
				resolver.resolved(taskID, this);
			} else {
				Logger.log("Missing task identifier " + element.getSource());
			}
		} catch (XMLException ex) {
			// An identifier clash is logged, and construction still succeeds.
			Logger.log("Duplicate task identifier " + element.getValue(IDENTIFIER_LABEL), ex);
		}

	} // AbstractPersistentTask(XMLElement, XMLResolver)


	/**
	 * Used for debugging purposes to append information about
	 * the contents of the task to the writer.
	 */
	public void appendTraceInfo(PrintStringWriter writer) {
		writer.println("  " + getClass().getName());
		writer.println("  description: " + getDescription());
	} // appendTraceInfo(PrintStringWriter)


} // AbstractPersistentTask
