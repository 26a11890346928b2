package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;

/**
 * Provides a way to determine the visible counts for the tree.
 */
public interface VisibleCountsProvider {
	
	/**
	 * Get the counts for the given object.
	 * 
	 * @param object the object being inspected
	 * 
	 * @return the implementation-dependent counts for the given object or <code>null</code> if none is appropriate
	 */
	public SimilarCodeCounts getCounts(Object object);

	/**
	 * Reset the caches on the provider.
	 */
	public void resetCaches();
}
