/*
 * Controls expansion of the project-grouped tree. It listens to the viewer so that opening a file
 * node opens each of its matches too, and it offers an expand-to-files action that opens projects,
 * packages and files. The listener is attached in the constructor and removed by dispose.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.TreeBehaviorAgent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

public class ProjectGroupingTreeBehaviorAgent implements TreeBehaviorAgent, ITreeViewerListener {

	private TreeViewer viewer;

	public ProjectGroupingTreeBehaviorAgent(TreeViewer viewer) {

		this.viewer = viewer;
		viewer.addTreeListener(this);
	}

	public void dispose() {
		viewer.removeTreeListener(this);
		viewer = null;
	}

	public void treeCollapsed(TreeExpansionEvent event) {

	}

	public void treeExpanded(TreeExpansionEvent event) {

		Object element = event.getElement();

		if (element instanceof SimilarCodeResourceInfo) {

			SimilarCodeResourceInfo info = (SimilarCodeResourceInfo) element;

			ITreeContentProvider cp = (ITreeContentProvider) viewer.getContentProvider();

			Object[] matches = cp.getChildren(info);

			// Expanding a file also expands each of its matches
			for (int i = 0; i < matches.length; i++) {

				// The cast assumes every child of a file is an overview match.
				SCOverviewMatchPresentation item = (SCOverviewMatchPresentation) matches[i];

				viewer.setExpandedState(item, true);
			}

		}
	}

	public void expandToFiles(TreeViewer treeViewer) {
		Tree tree = treeViewer.getTree();
		// Redraw is paused so the collapse and re-expand appear as one update, and the finally
		// block turns it back on even if expansion fails.
		tree.setRedraw(false);
		try {
			treeViewer.collapseAll();
			// Levels: projects, packages, files
			treeViewer.expandToLevel(3);
		} finally {
			tree.setRedraw(true);
		}
	}

	

	public boolean isExpandToFilesEnabled() {
		return true;
	}

	public boolean isExpandToFilesPreferable(int minExpansionLevel, int maxExpansionLevel) {
		// True only when the deepest level is below 3, or is exactly 3 while the shallowest is
		// below 3. For example, max 2 gives true, max 3 with min 1 gives true, max 3 with min 3
		// gives false, and max 4 gives false.
		return !((maxExpansionLevel >= 3) && ((maxExpansionLevel != 3) || (minExpansionLevel >= 3)));
	}
}
