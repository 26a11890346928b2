/*
 * Listens to a tree viewer so that expanding a file node also expands each of its match overviews,
 * showing their snippets at once. It also provides the expand-to-files command for the view. The
 * constructor registers the listener and dispose unregisters it and drops the viewer, so dispose
 * must be the last call. Depth 3 in expandToFiles corresponds to the project, package and file
 * levels.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byresource;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.TreeBehaviorAgent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

public class ResourceGroupingTreeBehaviorAgent implements TreeBehaviorAgent, ITreeViewerListener {

	private TreeViewer viewer;

	public ResourceGroupingTreeBehaviorAgent(final TreeViewer viewer) {
		this.viewer = viewer;
		// Registering here means expansion events arrive from construction until dispose.
		viewer.addTreeListener(this);
	}

	public void dispose() {
		viewer.removeTreeListener(this);
		viewer = null;
	}

	/*
	 * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent)
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
	}

	/*
	 * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent)
	 */
	public void treeExpanded(TreeExpansionEvent event) {
		Object element = event.getElement();
		if (!(element instanceof SimilarCodeResourceInfo))
			return;

		SimilarCodeResourceInfo info = (SimilarCodeResourceInfo)element;
		// Children come from the viewer's own content provider, so these are the same overview
		// objects the tree holds. The cast below assumes every child of a file node is an
		// SCOverviewMatchPresentation.
		ITreeContentProvider cp = (ITreeContentProvider)viewer.getContentProvider();
		Object matches[] = cp.getChildren(info);
		for (int i = 0; i < matches.length; i++) {
			SCOverviewMatchPresentation item = (SCOverviewMatchPresentation)matches[i];
			viewer.setExpandedState(item, true);
		}
	}

	/**
	 * Collapses the tree and expands it down to the file level
	 */
	public void expandToFiles(TreeViewer treeViewer) {
		Tree tree = treeViewer.getTree();
		// Redraw stays off while collapsing and re-expanding, and the finally block restores it
		// even if either step throws.
		tree.setRedraw(false);
		try {
			treeViewer.collapseAll();
			treeViewer.expandToLevel(3);	// projects, packages, files
		} finally {
			tree.setRedraw(true);
		}
	}
	
	public boolean isExpandToFilesEnabled() {
		return true;
	}
	
	public boolean isExpandToFilesPreferable(int minExpansionLevel, int maxExpansionLevel) {
		// Preferred only when the deepest expansion is shallower than files: a maximum of 2 gives
		// true, a maximum of 3 gives false.
		if (maxExpansionLevel < 3)
			return true;
		return false;
	}
}
