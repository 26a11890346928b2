package com.lanrivia.eclipse.analysis.similarcode.ui.view;

/**
 * A VisibleCountsProviderCallback provides callbacks used to define how
 * the counts associated with a VisibleCountsProvider are computed.
 */
public interface VisibleCountsProviderCallback extends
		ResultSetPresentationProvider {
	
	/**
	 * Returns whether the given context is included when the counts are computed.
	 */
	public boolean select(Object context);
	
}
