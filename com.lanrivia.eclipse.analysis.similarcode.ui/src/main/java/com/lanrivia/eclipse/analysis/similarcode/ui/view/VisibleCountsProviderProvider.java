package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.VisibleCountsProvider;

/**
 * Implement this interface to provide a VisibleCountsProvider.
 */
public interface VisibleCountsProviderProvider {

	/**
	 * Returns the VisibleCountsProvider associated with the implementing object.
	 */
	VisibleCountsProvider getVisibleCountsProvider();
	
}
