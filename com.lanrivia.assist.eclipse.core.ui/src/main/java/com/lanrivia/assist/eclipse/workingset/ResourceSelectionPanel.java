package com.lanrivia.assist.eclipse.workingset;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.model.WorkbenchViewerSorter;

/**
 * Provides a composite control that allows the user to select some files from
 * the resources available in the workspace.
 *
 * <p> Note: When asking for the selected set of resources, we check each 
 * checked node in the tree to find out what folder/file/project is checked. 
 * If the checked node is a container, unless the whole tree was pre-initialized 
 * from an existing working set, we can't simply mark it as 'checked'. 
 * That is because when the user unchecks the container the resources are still 
 * marked as checked. So, when the user wants to collect the list of selected 
 * resources we have to recurse through the tree looking for the 
 * non-container checked nodes instead.
 */
public class ResourceSelectionPanel extends AbstractWorkingSetPanel {
	/**
	 * This caches the set returned by getSelection. Every user change or programmatic reselect
	 * clears it, so the next getSelection rebuilds from the tree. setSelection is the only path
	 * that keeps a caller's set.
	 */
	private IWorkingSet _workingSet;	
	private IResourceFilter _resourceFilter;
	
	// UI Items
	private final Label _resourceLabel;
	private final CheckboxTreeViewer _resourceTree;	
	
	/**
	 * Build a panel showing a filtered view of the workspace resources.
	 *
	 * @param parent The parent of this panel.
	 * @param style The style of this panel.
	 */
	public ResourceSelectionPanel(Composite parent, int style) {
		super(parent, style);
		
		Composite mainPanel = this;
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		mainPanel.setLayout(layout);
		
		_resourceLabel = new Label(mainPanel, SWT.NONE);
		// The label must exist before this call, which writes its text.
		setResourceCountDescription("one or more");
		GridData data = new GridData();
		_resourceLabel.setLayoutData(data);
		
		// The button panel is created before the tree so it fills the second column beside the
		// label. The tree then spans both columns below them.
		createButtonPanel(mainPanel);
		_resourceTree = new CheckboxTreeViewer(mainPanel);
		// Hash lookup lets setChecked and getChecked find items by resource, which relies on
		// resource handles having consistent equals and hashCode.
		_resourceTree.setUseHashlookup(true);
		_resourceTree.setContentProvider(new WorkbenchContentProvider());
		_resourceTree.setLabelProvider(new WorkbenchLabelProvider());
		// getSelectedResources casts this input back to IContainer.
		_resourceTree.setInput(getWorkspaceRoot());
		_resourceTree.setSorter(new WorkbenchViewerSorter());
		// The filter always shows containers, so only leaf resources are hidden by accepts.
		_resourceTree.addFilter(new ResourceViewerFilter());
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		_resourceTree.getControl().setLayoutData(data);
		_resourceTree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleCheckStateChange(event);
			}
		});
		_resourceTree.addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {				
                // Ignore collapsing events
            }
			// A grayed, partially checked node keeps its children's individual states. Otherwise
			// its children take its checked state.
			public void treeExpanded(TreeExpansionEvent event) {
				final Object element = event.getElement();
				if (!_resourceTree.getGrayed(element)) {
					BusyIndicator.showWhile(getShell().getDisplay(), 
							new Runnable() {
									public void run() {
										// false skips the expansion test for the node just
										// expanded. Deeper containers are only touched if they are
										// already expanded.
										setSubtreeChecked((IContainer) element, 
												  _resourceTree.getChecked(element), false);
									}
								});		
				}
			}
		});
	}
	
	/**
	 * Create the button panel for the tree.
	 *
	 * @param parent The panel in which to create the button panel.
	 */
	private void createButtonPanel(Composite parent) {
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		mainPanel.setLayoutData(data);
		
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;		
		mainPanel.setLayout(layout);
		
		Button button = new Button(mainPanel, SWT.NONE);
		button.setText("Select All");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		button.setLayoutData(data);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectAll();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		button = new Button(mainPanel, SWT.NONE);
		button.setText("Deselect All");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		button.setLayoutData(data);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleUnselectAll();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});		
	}
	
    /**
     * Select all the resources in the tree.
     */
	final void handleSelectAll() {
		// Any bulk change drops the cached working set.
		_workingSet = null;

		// Select all open projects in the workspace
		IProject[] projects = getWorkspaceRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject proj = projects[i];
			// Only open projects that pass the filter are checked. Others keep their current
			// state.
			if (accepts(proj)) {
				_resourceTree.setChecked(proj, true);
				_resourceTree.setGrayed(proj, false);
				// true limits the descent to expanded containers. Unexpanded children get the
				// state from the tree listener when they are expanded.
				setSubtreeChecked(proj, true, true);
			}
		}
        
		fireSelectionChanged();
	}
    
    /**
     * Unselect all the resources in the tree.
     */
	final void handleUnselectAll() {
		_workingSet = null;
		IProject[] projects = getWorkspaceRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject proj = projects[i];
			// updateParentState also checks grayed ancestors, so partially selected projects are
			// cleared here too.
			if (_resourceTree.getChecked(proj)) {
				_resourceTree.setChecked(proj, false);
				_resourceTree.setGrayed(proj, false);
				setSubtreeChecked(proj, false, true);
			}
		}
        
		fireSelectionChanged();
	}
	
    /**
     * When the check state of an item in the tree has changed, update the UI for this
     * change and other places in the tree that may need to change, too.
     * 
     * @param event The event that has been fired.
     */
	private void handleCheckStateChange(CheckStateChangedEvent event) {
		// The cache is cleared and the tree updated before listeners are notified, so a listener
		// calling getSelection sees the new state.
		_workingSet = null;
		resetCheckedState(event);
        
		fireSelectionChanged();
	}
	
	/**
	 * Adjusts the check states of the current tree based on a state change
	 * at an element.  Changes the state of things that should be checked (or
	 * unchecked) up to the root.
     *
     * @param event The event that specifies the element changed
	 */
	private void resetCheckedState(final CheckStateChangedEvent event) {
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
                IResource resource = (IResource)event.getElement();
				// A rejected item is left unchecked and not grayed, and neither its subtree nor its
				// ancestors are updated.
				if (!resource.isAccessible()) {
					MessageDialog.openInformation(getShell(), null, "That resource is not accessible");

					// Uncheck the item and turn off graying
					_resourceTree.setChecked(resource, false);
					_resourceTree.setGrayed(resource, false);
					return;
				}
				
				if (!accepts(resource)) {
					MessageDialog.openInformation(getShell(), null, "That resource is not valid for this action");

					// Uncheck the item and turn off graying
					_resourceTree.setChecked(resource, false);
					_resourceTree.setGrayed(resource, false);
					return;
				}

				// The new state is pushed down into the subtree of a container
				// and then percolates up to the root.
				boolean state = event.getChecked();
				// A direct user toggle clears the partial state, so the item holds a definite
				// state before it is pushed down and up.
				_resourceTree.setGrayed(resource, false);
                
				if (resource instanceof IContainer) {
					setSubtreeChecked((IContainer) resource, state, true);
				}
				updateParentState(resource, state);
			}
		});			
	}

	/**
	 * Recursively set the subtree to have the given state.
	 *
	 * @param container The container whose subtree state should be changed.
	 * @param state The state of the subtree.
	 * @param checkExpandedState Whether to check the expanded state of any
	 * subchildren.
	 */
	private void setSubtreeChecked(IContainer container, boolean state, boolean checkExpandedState) {
		// This method is a variant of the viewer's "setSubtreeChecked".
		// The problem there is that setSubtreeChecked does not set the state
		// if it does not have children (if it hasn't been expanded yet).
		if (!container.isAccessible() || (!_resourceTree.getExpandedState(container) && checkExpandedState)) {
			// Inaccessible containers are left alone. When checkExpandedState is true, collapsed
			// containers are too, because their child items may not exist yet.
			return;
		}

        IResource[] members = null;

		try {
			members = container.members();
		} catch (CoreException ex) {
			caughtError(ex);
		}
		// The read failure has already been reported, and the subtree keeps its current states.
		if (members == null) {
			return;
		}
        
		for (int i = members.length - 1; i >= 0; i--) {
			IResource element = members[i];

			// Gray is cleared before the state is set, so each child ends either fully checked or
			// unchecked.
			_resourceTree.setGrayed(element, false);
			_resourceTree.setChecked(element, state);

			if (element instanceof IContainer) {
				setSubtreeChecked((IContainer) element, state, true);
			}
		}
	}
	
	/**
	 * Update the check states of parents in the tree based on a state change
	 * at an element (from the given base element).  The purpose of this is to determine
	 * whether to turn graying on or off (so that the user knows that part of the tree
	 * is selected but some files are not).  It also turns on the checks for ancestors.
     *
     * @param child The element that has been changed in check state.
     * @param baseChildState The new check state of the element.
	 */
	private void updateParentState(IResource child, boolean baseChildState) {
		// Recursion ends at the workspace root, whose parent is null.
		if (child == null || child.getParent() == null || !child.isAccessible()) {
			return;
		}
		
		IContainer parent = child.getParent();
				
		// We consider the parent folder to be checked if all the children are checked
		// and none are gray.
		boolean allSameState = true;

        IResource[] members = null;
		try {
			members = parent.members();
		} catch (CoreException ex) {
			caughtError(ex);
		}
		if (members == null) {
			return;
		}
        
		for (int i = members.length - 1; i >= 0; i--) {
			// One sibling in a different state, or a grayed sibling, makes the parent partial.
			if (_resourceTree.getChecked(members[i]) != baseChildState || _resourceTree.getGrayed(members[i])) {
				allSameState = false;
				break;
			}
		}
		_resourceTree.setGrayed(parent, !allSameState);			
		// All checked gives gray false and checked true. Mixed gives gray true and checked true.
		// All unchecked gives gray false and checked false.
		_resourceTree.setChecked(parent, !allSameState || baseChildState);			

		// Ancestors are compared against the original child state. A grayed parent fails the
		// sibling test at the next level, so partial state spreads up to the root.
		updateParentState(parent, baseChildState);
	}
	
	/**
	 * Indicates whether the source accepts a given resource.
	 *
	 * @param element The resource to be considered.
	 */
	private boolean accepts(Object element) {
		// Closed projects are rejected before the filter is consulted. With no filter, everything
		// else is accepted.
		if (element instanceof IProject) {
			if (!((IProject) element).isOpen()) {
				return false;
			}
		}
        
		if (_resourceFilter == null) {
			return true;
		}
        
		return _resourceFilter.accepts(element);
	}
	
    /**
     * Showing an error uniformly if a CoreException occurs.
     * 
     * @param  ex Base class exception if something goes wrong. 
     */
	private void caughtError(CoreException ex) {
		MessageDialog.openError(getShell(), null, "Error during resource access: " + ex.toString());
	}
		
	/**
	 * Sets the resource count description among multiple or a single instance.
     * E.g. "one or more" by default.
     * @param countDescription String describing the the number of elements to 
     * be selected.
	 */
	public void setResourceCountDescription(String countDescription) {
		_resourceLabel.setText("Select " + countDescription + " resources:");
	}
	
	/**
	 * Get the filter set on the tree for what resources can appear in the selection set.
	 *
	 * @return The filter set on this panel.
	 */
	public IResourceFilter getResourceFilter() {
		return _resourceFilter;
	}
	
	/**
	 * Set a filter to apply to the resources that can appear in the selection set.
	 *  <p> The tree is refreshed to apply the filter.
	 *
	 * @param filter The filter to apply.
	 */
	public void setResourceFilter(IResourceFilter filter) {
		_resourceFilter = filter;
		// The refresh reruns ResourceViewerFilter, which consults the new filter.
		_resourceTree.refresh();
	}
	
	/**
	 * Fetch the workingset for the current selection.
	 *
	 * @return The working set for the current selection.  Creates a new Unnamed
	 * working set if there is not a pre-existing one at the time of this call.
	 */
	public IWorkingSet getSelection() {
		// The cached set is returned until a change clears it. Building a new one walks the whole
		// tree.
		if (_workingSet == null) {
			_workingSet = 
				WorkingSetUtils.createUnnamedWorkingSet(getSelectedResources());
		}
		return _workingSet;
	}
	
	/**
	 * Find the list of selected resources based on what is checked in the
     * Tree.
     * @return Resources selected in the resource list.
	 */
	public IResource[] getSelectedResources() {
		List resources = new ArrayList();
		// A checked, non-gray container is added as one resource rather than as its files. Grayed
		// containers are descended into.
		findCheckedResources(resources, (IContainer)_resourceTree.getInput());
		return (IResource[]) resources.toArray(new IResource[resources.size()]);
	}
	
	/**
	 * Find the resources that are marked as checked in the Tree.
	 *
	 * <p> Note: This method handles gray/unchecked state as an indication of a container.
     * <br> In this method I assume that we never get a grayed item that is not a
     * container.
     *
     * @param checkedResources List to contain the selected Resources.
     * @param container Container to begin scanning for resources.
	 */
	private void findCheckedResources(List checkedResources, IContainer container) {
		IResource[] resources = null;
		try {
			resources = container.members();
		} catch (CoreException ex) {
			caughtError(ex);
		}
		if (resources == null) {
			return;
		}

		for (int i = 0; i < resources.length; i++) {
			if (_resourceTree.getGrayed(resources[i])) {
                // Since the item was gray, the item is definitely a container.
				findCheckedResources(checkedResources, (IContainer) resources[i]);
			} else if (_resourceTree.getChecked(resources[i])) {
				// Only add the item if it is checked and we know it is not grayed.
				checkedResources.add(resources[i]);
			}
		}
	}
	
	/**
	 * Sets the selection based on the contents of a working set.
	 *
	 * @param workingSet The working set from which the resources to select
     * is to be drawn.
	 */
	public void setSelection(IWorkingSet workingSet) {
		setSelectedResources(WorkingSetUtils.resourcesIn(workingSet));
		// This must follow setSelectedResources, which clears the cache. In the reverse order the
		// given set would be lost.
		_workingSet = workingSet;
	}
	
	/**
	 * Entirely replace the set of selected resources.
	 *
	 * @param resources The new resources that should be selected.
	 */
	public void setSelectedResources(final IResource[] resources) {
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				// This replaces all earlier checks with the given resources.
				_resourceTree.setCheckedElements(resources);
				for (int i = 0; i < resources.length; i++) {
					IResource resource = resources[i];
					if (resource instanceof IContainer) {
						setSubtreeChecked((IContainer) resource, true, true);
					}
					// Each resource updates its ancestors, making them gray or checked.
					updateParentState(resource, true);
				}
			}
		});
		_workingSet = null;
	}
	
	/**
	 * Convenience method for getting the workspace root.
	 * @return Current workspace root.
	 */
	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	private class ResourceViewerFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IContainer) {
				return true;
			}
			return accepts(element);
		}
	}
}
