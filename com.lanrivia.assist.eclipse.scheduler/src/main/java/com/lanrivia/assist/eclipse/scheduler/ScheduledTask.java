/*
 * Base class for scheduled tasks that run their work through the UI. runScheduledTask clears the
 * last failure and passes a runnable to CodeProUI.syncExec. That runnable calls
 * runScheduledTaskInUI, which opens a ProgressMonitorDialog and runs a WorkspaceModifyOperation
 * that calls the monitor overload subclasses override. A throwable handed to the runnable's
 * handleException is kept in _lastUIException, rethrown if it is an Exception, and counted as a
 * result for showResult. The modal level and the running flag are static, so all tasks share them.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public abstract class ScheduledTask implements IScheduledTask {
	private static int _expectedModalLevel = 0;
	/**
	 * Shared by every task; true only while runScheduledTaskInUI runs inside the syncExec
	 * runnable, and read through isTaskRunningInUIThread.
	 */
	private static boolean _isTaskRunningInUIThread = false;

	private Throwable _lastUIException;

	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.IScheduledTask#hasResult()
	 */
	public boolean hasResult() {
		// A recorded failure counts as a result, so showResult displays the error even when the
		// subclass has no final result.
		if (hasException())
			return true;
		return hasFinalResult();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.IScheduledTask#showResult()
	 */
	public void showResult() {
		if (hasException())
			showException();
		else
			showFinalResult();
	}

	protected boolean hasFinalResult() {
		return false;
	}

	protected void showFinalResult() {
		// do nothing
	}

	protected boolean hasException() {
		if (_lastUIException != null)
			return true;
		return false;
	}

	protected void showException() {
		if (_lastUIException == null)
			return;
		CodeProUI.showError("Exception during Scheduled Task", _lastUIException);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.IScheduledTask#runScheduledTask()
	 */
	public void runScheduledTask() throws Exception {
		// Cleared first so a failure from an earlier run is not reported or rethrown again.
		_lastUIException = null;
		CodeProUI.syncExec(getExpectedModalLevel(), 5000, new ISafeRunnable() {
			public void run() throws Exception {
				_isTaskRunningInUIThread = true;
				try {
					runScheduledTaskInUI();
				} finally {
					// Reset in finally so the shared flag is not left true when the task throws.
					_isTaskRunningInUIThread = false;
				}
			}

			public void handleException(Throwable ex) {
				_lastUIException = ex;
			}
		});
		// Only an Exception is rethrown; another Throwable, such as an Error, stays recorded and
		// is still reported by hasException and showException.
		if (_lastUIException instanceof Exception)
			throw (Exception) _lastUIException;
	}

	public void runScheduledTaskInUI() throws Exception {
		runScheduledTaskInUI(new ProgressMonitorDialog(CodeProUI.getShell()));
	}

	public void runScheduledTaskInUI(IRunnableContext context) throws Exception {
		// Runs with fork and cancelable both true, so the operation runs in a separate thread and
		// the dialog offers cancel.
		context.run(true, true, new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					runScheduledTaskInUI(monitor);
				} catch (Exception ex) {
					Logger.log(ex);
					// Logged first, then wrapped because execute may only throw
					// InvocationTargetException; the context's run passes it on to the caller.
					throw new InvocationTargetException(ex);
				}
			}
		});
	}

	public void runScheduledTaskInUI(IProgressMonitor monitor) throws Exception {
		// does nothing by default; sub-classes override to do their work with progress reporting
	}

	/** Return the expected modal level */
	public static int getExpectedModalLevel() {
		return _expectedModalLevel;
	}

	public static void setExpectedModalLevel(int level) {
		// The level is checked to be non-negative before the shared value is replaced.
		JLibUtils.checkParameter("level", level >= 0);
		_expectedModalLevel = level;
	}

	static boolean isTaskRunningInUIThread() {
		return _isTaskRunningInUIThread;
	}

	public ImageDescriptor getImageDescriptor(){
		return null;
	}

}
