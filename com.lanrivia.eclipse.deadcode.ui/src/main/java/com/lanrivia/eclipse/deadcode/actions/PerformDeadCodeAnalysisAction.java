/*
 * Runs the dead code analysis directly on the Java elements selected when this context action
 * fires. The workbench hands the delegate the active part and each selection change. run turns the
 * last stored selection into a DeadCodeAnalysisConfiguration, opens the dead code view and
 * schedules a DeadCodeJob. That configuration combines the entry points of every project owning a
 * selected element. Its scope is the selected elements, minus any nested inside another selected
 * one.
 */
package com.lanrivia.eclipse.deadcode.actions;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJob;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJobManager;
import com.lanrivia.eclipse.analysis.deadcode.model.DeadCodeModel;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Delegate action to run the dead code analysis on the current selection without showing the scope dialog.
 */
public class PerformDeadCodeAnalysisAction implements IObjectActionDelegate {

	private Shell fShell;
	/**
	 * Last selection reported by selectionChanged; getConfiguration reads it only when it is an
	 * IStructuredSelection.
	 */
	private ISelection fSelection;
	
	/**
	 * Constructor for PerformDeadCodeAnalysisAction.
	 */
	public PerformDeadCodeAnalysisAction() {
		super();
	}

	/** 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fShell = targetPart.getSite().getShell();
	}

	/** 
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action)
	{
		DeadCodeAnalysisConfiguration deadCodeAnalysisConfiguration = getConfiguration();
		
		try
		{
			// If the view cannot be opened, the failure is only logged and the job below is still
			// scheduled.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.lanrivia.eclipse.deadcode.deadCode");
		}
		catch(PartInitException e)
		{
			Logger.log(e);
		}
		DeadCodeJobManager.getInstance().shedule(new DeadCodeJob(deadCodeAnalysisConfiguration));
	}

	/** 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
	}
	
	/**
	 * Keeps only elements with no ancestor also in the scope, so the topmost selected element
	 * stands for its descendants. Example: selecting project P and a package inside P yields just
	 * P, because walking up from the package reaches P in the set. Equal entries collapse in the
	 * HashSet, and the result follows the set's iteration order, not the input order.
	 */
	private static IJavaElement[] scopeWithoutDuplicates(IJavaElement[] scopeElements) {
		// Prefer the elements that are high up the tree
		
		Set scopeSet = new HashSet(Arrays.asList(scopeElements));
		Collection b = new ArrayList(scopeSet.size());
		Iterator itScope = scopeSet.iterator();
		while (itScope.hasNext()) {
			IJavaElement scope = (IJavaElement) itScope.next();
			boolean isDup = false;
			
			IJavaElement curp = scope.getParent();
			while (curp != null) {
				if (scopeSet.contains(curp)) {
					isDup = true;
					break;
				}
				curp = curp.getParent();
			}
			
			if (!isDup) {
				b.add(scope);
			}
		}
		
		return (IJavaElement[])b.toArray(new IJavaElement[b.size()]);
	}
	
    /**
     * Based on the current selection create a configuration for the dead code job.
     * @return The configuration.
     */
	private DeadCodeAnalysisConfiguration getConfiguration()
	{
		DeadCodeAnalysisConfiguration deadCodeAnalysisConfiguration = new DeadCodeAnalysisConfiguration();
		
		// Any other kind of selection, including null, leaves the configuration with neither entry
		// points nor scope elements set.
		if(fSelection instanceof IStructuredSelection)
		{
			IStructuredSelection selection = (IStructuredSelection)fSelection;
			Object[] selectedElementArray = selection.toArray();
			List selectedElementList = new ArrayList();
			Set projectSet = new HashSet();
			for(int i = 0; i < selectedElementArray.length; i++)
			{
				Object element = selectedElementArray[i];
				// Objects that are not Java elements are skipped. projectSet makes each project
				// contribute once, however many of its elements are selected.
				if(element instanceof IJavaElement)
				{
					IJavaElement javaElement = (IJavaElement)element;
					selectedElementList.add(javaElement);
					IJavaProject javaProject = javaElement.getJavaProject();
					if(javaProject != null)
					{
						projectSet.add(javaProject);
					}
				}
			}
			
			IJavaProject[] javaProjects = (IJavaProject[])projectSet.toArray(new IJavaProject[projectSet.size()]);
			deadCodeAnalysisConfiguration.setEntryPointsConfiguration(
				DeadCodeModel.instance().getCombinedEntryPointsConfiguration(javaProjects)
			);
			IJavaElement[] scopeElement = (IJavaElement[])selectedElementList.toArray(new IJavaElement[selectedElementList.size()]);
			// Nested elements are removed only from the scope; the project set above was built
			// from the full selection.
			scopeElement = scopeWithoutDuplicates(scopeElement);
			deadCodeAnalysisConfiguration.setScopeElements(scopeElement);
		}
		
		return deadCodeAnalysisConfiguration;
	}

}
