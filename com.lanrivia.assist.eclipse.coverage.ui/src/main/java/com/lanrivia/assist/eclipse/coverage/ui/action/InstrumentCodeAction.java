package com.lanrivia.assist.eclipse.coverage.ui.action;

import com.lanrivia.assist.eclipse.coverage.util.ProjectUtilities;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This action can be dynamically used in any action contribution
 */
public class InstrumentCodeAction extends Action implements IWorkbenchWindowActionDelegate, IActionDelegate
{
	/**
	 * the "selected" projects/resources.
	 */
	private Object[] selectedObjects;


	public InstrumentCodeAction()
	{
		super();
		// Enabled from construction, whatever the current selection is.
		setEnabled(true);
	}

	
	/**
	 * @param text
	 */
	public InstrumentCodeAction(String text)
	{
		super(text);
		setEnabled(true);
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
		// A selection that is not a StructuredSelection is stored as an empty array, so a later
		// run does nothing.
		if(selection instanceof StructuredSelection)
		{
			selectedObjects = ((StructuredSelection)selection).toArray();
		}
		else
		{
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
		run(action);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// An empty selection is a no-op, and no project nature is touched.
		if(selectedObjects.length == 0)
		{
			return;
		}

		IProject[] projects = getProjects();

		for(int i = 0; i < projects.length; i++)
		{
			// Passing true adds the code coverage nature. UninstrumentCodeAction makes the same
			// call with false.
			ProjectUtilities.setHasCodeCoverageNature(projects[i], true);
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
		// no op
	}
	
	
	/**
	 * @return the projects of the selected objects.
	 */
	private IProject[] getProjects()
	{
		ArrayList projects = new ArrayList();		

		// Selected objects that are neither IProject nor IJavaProject are dropped. In a mixed
		// selection, only the projects are instrumented.
		for(int i = 0; i < selectedObjects.length; i++)
		{
			IProject project = getProject(selectedObjects[i]);
			
			if(project != null)
			{
				projects.add(project);	
			}
		}
		
		return (IProject[])projects.toArray(new IProject[projects.size()]);
	}
	
	
	/**
	 * @param selectedObject
	 * @return the project of the selected object, or null if it is not a project
	 */
	private IProject getProject(Object selectedObject)
	{
		if(selectedObject instanceof IProject)
		{
			return (IProject)selectedObject;
		}
		else if(selectedObject instanceof IJavaProject)
		{
			// A Java project is unwrapped to its IProject, because the nature is set on IProject.
			return ((IJavaProject)selectedObject).getProject();
		}

		return null;
	}
}
