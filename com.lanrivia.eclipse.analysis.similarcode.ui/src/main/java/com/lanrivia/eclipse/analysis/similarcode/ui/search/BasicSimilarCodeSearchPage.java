/*
 * Base for search pages that turn the search dialog's chosen scope into analysis items and start a
 * similar-code job. performAction first converts the container's selected scope into the items
 * array. runSearch then calls the subclass hook setPreferences, wraps items and params in a
 * request and schedules a FindSimilarCodeJob. The container must be set by setContainer before
 * setVisible or performAction is called, since both use it. Subclasses fill params from their
 * controls, and the items and job fields are replaced on every search.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.search;

import com.lanrivia.eclipse.analysis.similarcode.parameters.HighLevelParameters;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactoriesRegistry;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.requests.items.WorkspaceItem;
import com.lanrivia.eclipse.analysis.similarcode.ui.action.FindSimilarCodeJob;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.ui.IWorkingSet;

/**
 * Can be used as base class for custom versions of search pages.
 * <p>
 * The {@link #performAction()} calls {@link #setPreferences()}.
 */
@SuppressWarnings("restriction")
public abstract class BasicSimilarCodeSearchPage extends DialogPage implements ISearchPage
{
	//--------------------------------------------------//
	// Fields
	//--------------------------------------------------//

	/** Our container. */
	protected ISearchPageContainer searchPageContainer;
	
	/** The parameters. */
	protected HighLevelParameters params = new HighLevelParameters();
	
	/** The job, if any. */
	private FindSimilarCodeJob job;
	
	/** The items for search. */
	private AnalysisItem[] items;

	//--------------------------------------------------//
	// Implementation: nucleus
	//--------------------------------------------------//
	
	@Override
	public boolean performAction()
	{
		// Order matters: runSearch reads items, so the scope must be resolved first.
		setSearchScope();
		runSearch();
		return true;
	}
	
	/**
	 * Called from runSearch just before the request is built, with params as they stand at that
	 * moment.
	 */
	protected abstract void setPreferences();

	//--------------------------------------------------//
	// Implementation: Scope stuff
	//--------------------------------------------------//
	
	/** Sets the scope. */
	private void setSearchScope()
	{
		// A scope value other than these four leaves items as set by the previous search, or null
		// before the first one.
		switch (searchPageContainer.getSelectedScope())
		{
			case ISearchPageContainer.WORKING_SET_SCOPE:
				setWorkingSetScope();
				break;
				
			case ISearchPageContainer.WORKSPACE_SCOPE:
				setWorkspaceSearchScope();
				break;
				
			case ISearchPageContainer.SELECTION_SCOPE:
				setSelectionSearchScope();
				break;
				
			case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
				setProjectsSearchScope();
				break;
		}
	}
	
	/** Sets the working set scope. */
	private void setWorkingSetScope()
	{
		// Working sets
		final IWorkingSet[] workingSets = searchPageContainer.getSelectedWorkingSets();
		
		final List<AnalysisItem> list = new ArrayList<AnalysisItem>();
		
		// Expand items
		for (int i = 0; i < workingSets.length; i++)
		{
			final IAdaptable[] elements = workingSets[i].getElements();
			for (int j = 0; j < elements.length; j++)
			{
				// Elements for which the factory registry returns null are skipped, so a working
				// set of unsupported elements yields an empty array rather than nulls.
				final AnalysisItem item = AnalysisItemFactoriesRegistry.INSTANCE.createItem(elements[j]);
				if (item != null)
				{
					list.add(item);
				}
			}
		}
		
		items = list.toArray(new AnalysisItem[list.size()]);
	}
	
	/** Sets the workspace scope. */
	private void setWorkspaceSearchScope()
	{
		// A single item stands for the whole workspace instead of listing its projects.
		items = new AnalysisItem[] {new WorkspaceItem()};
	}
	
	/** Sets the selection scope. */
	private void setSelectionSearchScope()
	{
		final ISelection rawSelection = searchPageContainer.getSelection();
		
		// A selection that is not structured yields an empty array of items.
		if ( !(rawSelection instanceof IStructuredSelection) )
		{
			items = new AnalysisItem[0];
			return;
		}
		
		final IStructuredSelection ss = (IStructuredSelection) rawSelection;
		final List<AnalysisItem> list = new ArrayList<AnalysisItem>();
		
		// Each selected object is offered to the factory registry. For example, three selected
		// objects of which one has no factory give two items.
		final Iterator<?> iter = ss.iterator();
		
		while (iter.hasNext())
		{
			final Object object = iter.next();
			final AnalysisItem item = AnalysisItemFactoriesRegistry.INSTANCE.createItem(object);
			
			if (item != null)
			{
				list.add(item);
			}
		}
		
		items = list.toArray(new AnalysisItem[list.size()]);
	}
	
	/** Sets the projects scope. */
	private void setProjectsSearchScope()
	{
		final String[] enclosingProjectName = getSelectedProjectNames();
		
		// Without project names, items is an empty array.
		if (enclosingProjectName == null)
		{
			items = new AnalysisItem[0];
			return;
		}
		
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		final List<AnalysisItem> list = new ArrayList<AnalysisItem>();
		
		for (int i = 0; i < enclosingProjectName.length; i++)
		{
			// getProject returns a handle even when no project of that name exists; the registry
			// decides whether to make an item from it.
			final IProject project = root.getProject(enclosingProjectName[i]);
			final AnalysisItem item = AnalysisItemFactoriesRegistry.INSTANCE.createItem(project);
			if (item != null)
			{
				list.add(item);
			}
		}
		
		items = list.toArray(new AnalysisItem[list.size()]);
	}
	
	//--------------------------------------------------//
	// Implementation: Other
	//--------------------------------------------------//
	
	/** Runs the search. */
	private void runSearch()
	{
		// The subclass hook runs before the request is built, so any change it makes to params is
		// included in this search.
		setPreferences();
		
		final SimilarCodeRequest request = new SimilarCodeRequest(items, params);
		// Each run replaces the job reference; an earlier job is not cancelled here.
		job = new FindSimilarCodeJob(request);
		job.schedule();
	}
	
	//--------------------------------------------------//
	// Implementation: DialogPage
	//--------------------------------------------------//
	
	/** {@inheritDoc} */
	@Override
	public void setContainer(ISearchPageContainer container)
	{
		searchPageContainer = container;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Search is always allowed from this page, whatever state its controls are in.
		searchPageContainer.setPerformActionEnabled(true);
	}
	
	/** Returns array of names of the selected projects. */
	private String[] getSelectedProjectNames()
	{
		return searchPageContainer.getSelectedProjectNames();
	}
}
