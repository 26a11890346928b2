/*
 * Launches a code coverage run for the last workbench selection. selectionChanged stores the
 * structured selection's elements, or an empty array for any other selection. run, also reached
 * through runWithEvent, returns at once when that array is empty; otherwise it opens the coverage
 * view and passes the whole array to a new CodeCoverageShortcut in run mode. selectionChanged must
 * be called before run, because selectedObjects starts out null.
 */
package com.lanrivia.assist.eclipse.coverage.ui.action;

import com.lanrivia.assist.eclipse.coverage.ui.launching.CodeCoverageShortcut;
import com.lanrivia.eclipse.analysis.utilities.ui.PlatformUIUtilities;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This action can be added to different context menus.
 */
public class RunCodeCoverageAction extends Action implements IWorkbenchWindowActionDelegate, IActionDelegate
{
	/**
	 * the "selected" projects/resources.
	 */
	private Object[] selectedObjects;


	public RunCodeCoverageAction()
	{
		super();
	}

	
	/**
	 * @param text
	 */
	public RunCodeCoverageAction(String text)
	{
		super(text);
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
		// no op
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#init(org.eclipse.jface.action.IAction)
	 */
	public void init(IAction action)
	{
		// no op
	}

	
	/**
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		if(selection instanceof StructuredSelection)
		{
			selectedObjects = ((StructuredSelection)selection).toArray();
		}
		else
		{
			// A selection that is not structured becomes an empty array, so a later run returns
			// without launching anything.
			selectedObjects = new Object[0];
		}
	}

	
	/**
	 * 
	 * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction,
	 *  org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(IAction action, Event event)
	{
		// The event is ignored, so both entry points behave the same.
		run(action);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		if(selectedObjects.length == 0)
		{
			return;
		}

		// The coverage view is opened by its id before the launch begins.
		PlatformUIUtilities.showView("com.lanrivia.assist.eclipse.coverage.codeCoverageView");
		
		CodeCoverageShortcut shortcut = new CodeCoverageShortcut();
		// The selection is passed on without being filtered to projects; the shortcut's search
		// decides what to launch.
		shortcut.searchAndLaunch(selectedObjects, ILaunchManager.RUN_MODE, false);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
		// no op
	}
}
