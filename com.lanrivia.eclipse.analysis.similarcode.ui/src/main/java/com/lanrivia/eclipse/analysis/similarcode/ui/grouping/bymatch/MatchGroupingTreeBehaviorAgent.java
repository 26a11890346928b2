/*
 * Gives the by-match tree its fixed behaviour: the whole tree is expanded once, and
 * expand-to-files is switched off.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bymatch;

import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.TreeBehaviorAgent;

import org.eclipse.jface.viewers.TreeViewer;

public class MatchGroupingTreeBehaviorAgent implements TreeBehaviorAgent
{
	//
	// Fields.
	//
	
	
	private TreeViewer viewer;
	

	//
	// Construction.
	//
	
	
	public MatchGroupingTreeBehaviorAgent (TreeViewer viewer)
	{
		this.viewer = viewer;
		// Expansion happens only here at construction; this agent never expands the tree again.
		viewer.expandAll ();
	}
	

	//
	// TreeBehaviorAgent protocol.
	//

	public boolean isExpandToFilesEnabled ()
	{
		return false;
	}
	
	
	public void expandToFiles (TreeViewer treeViewer)
	{
		// do nothing.
	}
	
	
	public void dispose ()
	{
		// Only the reference is dropped, because no listener was registered.
		viewer = null;
	}
	
	
	public boolean isExpandToFilesPreferable (int minExpansionLevel, int maxExpansionLevel)
	{
		return false;
	}
}
