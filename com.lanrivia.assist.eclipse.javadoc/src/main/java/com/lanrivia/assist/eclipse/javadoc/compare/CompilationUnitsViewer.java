/*
 * Shows the compare tree, hiding a node unless it is dirty at the automatic level and the user has
 * not removed it. The Filter reads the viewer's shared hidden set, which the Remove From View
 * action grows. When a node is hidden, any ancestor left with no visible child is hidden too. Save
 * commits the selected nodes inside a workspace operation under a progress dialog. Each selection
 * is turned into a double-select and an open, so one click opens a node. The first selection is
 * opened after start-up.
 */
package com.lanrivia.assist.eclipse.javadoc.compare;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.structuremergeviewer.DiffTreeViewer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class CompilationUnitsViewer extends DiffTreeViewer
{
	public static class Filter extends ViewerFilter
	{
		final CompilationUnitsViewer compilationUnitsViewer;

		/**
		 * @param unitsViewer the viewer whose hidden nodes are filtered out
		 */
		public Filter(CompilationUnitsViewer unitsViewer)
		{
			compilationUnitsViewer = unitsViewer;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// Every element in the tree must implement ICommitable because of this cast; the rule
			// here matches hasVisibleChild.
			if ((((ICommitable) element).isDirty(ICommitable.DIRTY_AUTOMATIC)) && !(compilationUnitsViewer._hiddenNodes.contains(element)))
			{
				return true;
			}
			return false;
		}
	}
	/**
	 * Nodes the user removed from view. Entries are only added, never removed, so a hidden node
	 * stays hidden for the viewer's life.
	 */
	private Set _hiddenNodes = new HashSet();
	private Action _saveAction = new Action("Save")
	{
		public void run()
		{
			saveSelection();
		}
	};

	private Action _hideAction = new Action("Remove From View")
	{
		public void run()
		{
			hideSelection();
		}
	};

	public CompilationUnitsViewer(Composite parent, CompareConfiguration configuration)
	{
		super(parent, configuration);
		addFilter(new Filter(this));
	}

	final void hideSelection()
	{
		ISelection selection = getSelection();
		if (!(selection instanceof IStructuredSelection))
			return;
		Collection nodes = ((IStructuredSelection) selection).toList();
		// The refresh after updating the set makes the filter drop the nodes that were just
		// hidden.
		hideNodes(nodes);
		refresh();
	}

	/**
	 * Recursive, one tree level per call. It stops when a call gets an empty collection. Example:
	 * hiding the only dirty unit in a package hides the package node. If that package was the
	 * project's last visible child, the project node is hidden on the next call.
	 */
	private void hideNodes(Collection children)
	{
		if (children.isEmpty())
		{
			return;
		}
		_hiddenNodes.addAll(children);
		Collection hiddenParents = new ArrayList();
		for (final Iterator it = children.iterator(); it.hasNext();)
		{
			// Selected elements are cast to IDiffContainer to reach getParent, so every selected
			// node must be one.
			IDiffContainer child = (IDiffContainer) it.next();
			IDiffContainer parent = child.getParent();
			if (parent == null)
			{
				continue;
			}
			if (hasVisibleChild(parent))
			{
				continue;
			}
			// A parent may be added once per hidden child, but the set ignores the duplicates.
			hiddenParents.add(parent);
		}
		hideNodes(hiddenParents);
	}

	/**
	 * A child counts as visible by the filter's own test: not hidden and dirty at the automatic
	 * level.
	 */
	private boolean hasVisibleChild(IDiffContainer parent)
	{
		IDiffElement[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (!(_hiddenNodes.contains(children[i])) && ((ICommitable) children[i]).isDirty(ICommitable.DIRTY_AUTOMATIC))
			{
				return true;
			}
		}
		return false;
	}

	final void saveSelection()
	{
		ISelection selection = getSelection();
		if (!(selection instanceof IStructuredSelection))
			return;
		// clear the selection before committing the selected nodes
		updateSelection(StructuredSelection.EMPTY);
		// The operation consumes this iterator when it runs, so each selected node is committed
		// once, in selection order.
		final Iterator it = ((IStructuredSelection) selection).iterator();
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation()
		{
			public void execute(IProgressMonitor pm) throws CoreException
			{
				while (it.hasNext())
				{
					ICommitable node = (ICommitable) it.next();
					node.commit(pm, ICommitable.DIRTY_AUTOMATIC);
				}
			}
		};
		Shell shell = getControl().getShell();
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
		try
		{
			// Runs in the UI thread and can be cancelled. WorkspaceModifyOperation delivers a
			// CoreException from commit wrapped in an InvocationTargetException.
			pmd.run(false, true, operation);
		}
		catch (InterruptedException e)
		// ignore
		{
		}
		catch (InvocationTargetException e)
		{
			CodeProUI.showError(shell, "Save failed", e);
		}
		// the selection was cleared - update everything
		refresh();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.structuremergeviewer.DiffTreeViewer#getTitle()
	 */
	public String getTitle()
	{
		return "Compilation Units";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.structuremergeviewer.DiffTreeViewer#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	protected void fillContextMenu(IMenuManager manager)
	{
		super.fillContextMenu(manager);
		ISelection selection = getSelection();
		// Both actions are enabled only when the selection is non-empty.
		boolean hasSelection = (selection != null) && !selection.isEmpty();
		_hideAction.setEnabled(hasSelection);
		manager.add(_hideAction);
		manager.add(new Separator());
		_saveAction.setEnabled(hasSelection);
		manager.add(_saveAction);
	}

	/**
	 * Set by a selection event and cleared by the post-selection event that follows. Only a
	 * post-select that comes after a select opens the node.
	 */
	private boolean _clicked = false;

	protected void handleSelect(SelectionEvent e)
	{
		super.handleSelect(e);
		_clicked = true;
	}

	protected void handlePostSelect(SelectionEvent e)
	{
		super.handlePostSelect(e);
		if (_clicked)
		{
			_clicked = false;
			handleDoubleSelect(e); // hack to get double click behavior
			handleOpen(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.structuremergeviewer.DiffTreeViewer#initialSelection()
	 */
	protected void initialSelection()
	{
		super.initialSelection();
		// simulate post-init start-up
		CodeProUI.asyncExecUI(new Runnable()
			{
				public void run()
				{
					ISelection selection = getSelection();
					fireOpen(new OpenEvent(CompilationUnitsViewer.this, selection));
				}
			});
	}
}
