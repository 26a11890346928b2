package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * This class defines the custom behaviour that an object should exhibit 
 * for a particular grouping.
 */
public interface TreeBehaviorAgent extends IDisposable {
	
	/**
	 * @return <code>true</code> if this grouping type would ever choose to expand to the files.
	 */
	public boolean isExpandToFilesEnabled();
	
	/**
	 * Expand down to the resource level.
	 * 
	 * @param viewer the viewer that will do the expansion
	 */
	public void expandToFiles(TreeViewer viewer);

	
	/**
	 * @return <code>true</code> if expanding to the files is preferable for the given counts.
	 * @param fileCount
	 * @param elementCount
	 */
	public boolean isExpandToFilesPreferable(int fileCount,int elementCount);
}
