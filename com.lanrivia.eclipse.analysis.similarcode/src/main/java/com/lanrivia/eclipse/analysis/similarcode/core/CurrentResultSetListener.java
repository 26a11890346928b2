package com.lanrivia.eclipse.analysis.similarcode.core;

/**
 * The provider is passed in so one listener can observe several providers.
 */
public interface CurrentResultSetListener
{
	/**
	 * Called after a new resultSet has been set as current on the provider.
	 * 
	 * @param provider
	 *            ResultSetProvider provider of new current resultSet
	 * @param resultSet
	 *            SimilarCodeResultSet new current resultSet
	 */
	void currentResultSetChanged(CurrentResultSetProvider provider, SimilarCodeResultSet resultSet);
}
