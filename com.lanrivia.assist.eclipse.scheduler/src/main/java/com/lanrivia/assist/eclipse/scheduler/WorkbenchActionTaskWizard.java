package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * A task wizard for running a workbench action on a set of resources.
 * The first page is intended to request from the user the action to run.
 * The second page is intended to request from the user the resources on
 * which the actions should be ran (which is accomplished via a working set.
 * Any additional pages are inserted after the resource page.
 */

public class WorkbenchActionTaskWizard extends ScheduledTaskWizard {
	
	private WorkbenchActionPage 		_actionPage;
	private WorkbenchActionResourcePage _resourcePage;
	
	/**
	 * Create the default wizard. The window title of the wizard is set.
	 */
	 
	public WorkbenchActionTaskWizard() {
		setWindowTitle("New Workbench Action Task");
	}
	
	/**
	 * Create the pages that compose the wizard
	 */
	 
	public void addPages() {
		_actionPage = new WorkbenchActionPage();
		addPage(_actionPage);

		_resourcePage = new WorkbenchActionResourcePage();
		addPage(_resourcePage);

		// Action and resource pages come first; pages added by the superclass follow them.
		super.addPages();
	}

	/**
	 * Create the pages' controls. If a task has been set, then update
	 * everything to match the task. If a selection is present, then restore
	 * the selection as well.
	 */
	 
	public void createPageControls(Composite pageContainer) {
		// The superclass creates the page controls, so it must run before the pages are given
		// values.
		super.createPageControls(pageContainer);
		WorkbenchActionTask task = (WorkbenchActionTask) getOriginalTask();
		// When an existing task is edited, its action and working set are restored. Otherwise the
		// initial selection, if any, preselects resources.
		if (task != null) {
			_actionPage.setSelectedAction(task.getAction());
			_resourcePage.setWorkingSet(task.getWorkingSet());
		} else {
			IStructuredSelection selection = getInitialSelection();
			if (selection != null) {
				_resourcePage.selectResources(WorkingSetUtils.resourcesIn(selection.toArray()));
			}		
		}
	}
	
	/**
	 * Answer the task described in the receiver
	 */
	 
	public IScheduledTask createTask() {
		return new WorkbenchActionTask(_actionPage.getSelectedAction(), _resourcePage.getWorkingSet());
	}
	
	/**
	 * @see ScheduledTaskWizard#getDefaultTaskName
	 */
	
	public String getDefaultTaskName() {
		// Before addPages has run there is no action page, so a fixed name is used.
		return _actionPage == null ? "Invoke Workbench Action" : _actionPage.getSelectedAction().getLabel();
	}		
}
