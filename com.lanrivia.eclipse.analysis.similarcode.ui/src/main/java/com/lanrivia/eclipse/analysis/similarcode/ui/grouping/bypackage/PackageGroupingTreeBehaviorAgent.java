/*
 * Controls how the by-package tree expands. The agent registers itself as a tree listener on
 * construction and removes itself on dispose, so dispose must run at most once because it clears
 * viewer. Expand-to-files collapses the tree and reopens it so the packages and their files are
 * visible. Whenever a file node is opened, each of its matches is opened as well.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.TreeBehaviorAgent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

public class PackageGroupingTreeBehaviorAgent implements TreeBehaviorAgent, ITreeViewerListener
{
	//
	// Fields.
	//
	
	
	private TreeViewer viewer;
	
	
	//
	// Construction.
	//
	
	
	public PackageGroupingTreeBehaviorAgent (TreeViewer viewer)
	{
		this.viewer = viewer;
		viewer.addTreeListener (this);
	}

	//
	// TreeBehaviorAgent protocol.
	//

	public boolean isExpandToFilesEnabled ()
	{
		return true;
	}
	
	
	public void expandToFiles (TreeViewer treeViewer)
	{
		Tree tree = treeViewer.getTree ();
		// Redraw is switched off so the collapse and the re-expand show as one change, and the
		// finally block turns it back on even if either step throws.
		tree.setRedraw (false);
		try
		{
			treeViewer.collapseAll ();
			// Level 2 expands the packages, so their files are visible but not expanded.
			treeViewer.expandToLevel (2);
		}
		finally
		{
			tree.setRedraw (true);
		}		
	}

	public void dispose ()
	{
		// Calling dispose a second time would throw NullPointerException, because viewer is
		// already null.
		viewer.removeTreeListener (this);
		viewer = null;
	}
	
	
	public boolean isExpandToFilesPreferable (int minExpansionLevel, int maxExpansionLevel)
	{
		//
		// Preferable only while the tree is expanded no deeper than the
		// file level and not yet fully expanded to it.
		//
		
		return (maxExpansionLevel >= 2 && (maxExpansionLevel != 2 || minExpansionLevel >= 2)) ?
			false :
			true;
		
	}
	
	
	//
	// ITreeViewerListener protocol.
	//

	public void treeCollapsed (TreeExpansionEvent event)
	{
	}
	
	
	// Expanding a file also expands each of its matches.
	
	
	public void treeExpanded (TreeExpansionEvent event)
	{
		Object element = event.getElement ();
		// Only file nodes trigger the extra expansion; expanding packages or matches changes
		// nothing here.
		if (element instanceof SimilarCodeResourceInfo)
		{
			SimilarCodeResourceInfo info = (SimilarCodeResourceInfo) element;
			ITreeContentProvider contentProvider = (ITreeContentProvider) viewer.getContentProvider ();
			// The children come from the viewer's own content provider, so the expanded nodes are
			// the same objects the tree displays.
			Object [] matches = contentProvider.getChildren (info);
			for (int i = 0 ; i < matches.length ; i++)
			{
				// Each child of a file is cast to SCOverviewMatchPresentation, and any other child
				// type makes this throw ClassCastException.
				SCOverviewMatchPresentation item = (SCOverviewMatchPresentation) matches [i];
				viewer.setExpandedState (item, true);
			}
		}
	}
}
