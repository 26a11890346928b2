package com.lanrivia.assist.eclipse.scheduler;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * Holds the context set by the two init() methods. Each getter returns null until its init has
 * been called.
 */
public abstract class ScheduledTaskWizard extends Wizard implements IScheduledTaskWizard {
	private IWorkbench _workbench;
	private IStructuredSelection _initialSelection;
	private IScheduledTaskFactory _factory;
	private IScheduledTask _originalTask;

	/*----------------------------------------------------------------*
	 *------------------- IScheduledTaskWizard methods ---------------------*
	 *----------------------------------------------------------------*/

	/**
	 * Initialize the receiver for the specified workbench and selection.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_workbench = workbench;
		_initialSelection = selection;
	}

	/**
	 * Initialize the receiver for the specified factory and the task being edited, or
	 * <code>null</code> for a new task.
	 */
	public void init(IScheduledTaskFactory factory, IScheduledTask originalTask) {
		// A null originalTask means a new task is being created, not an existing one edited.
		_factory = factory;
		_originalTask = originalTask;
	}

	/**
	 * Return the workbench with which this wizard was opened.
	 */
	public IWorkbench getWorkbench() {
		return _workbench;
	}

	/**
	 * Return the initial selection when the wizard was opened.
	 */
	public IStructuredSelection getInitialSelection() {
		return _initialSelection;
	}

	/**
	 * Return the factory with which this wizard was opened.
	 */
	public IScheduledTaskFactory getFactory() {
		return _factory;
	}

	/**
	 * Return the scheduled task being edited when this wizard was opened or <code>null</code> if
	 * an new scheduled task is being created.
	 */
	public IScheduledTask getOriginalTask() {
		return _originalTask;
	}

	/**
	 * Always accepts. Subclasses that need to save or validate must override this.
	 */
	public boolean performFinish() {
		return true;
	}
}
