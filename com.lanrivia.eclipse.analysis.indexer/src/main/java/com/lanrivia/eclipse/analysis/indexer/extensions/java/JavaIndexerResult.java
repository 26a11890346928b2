/*
 * Holds the locations one JavaIndexer query found; the array is stored and returned as given.
 */
package com.lanrivia.eclipse.analysis.indexer.extensions.java;

import com.lanrivia.eclipse.analysis.indexer.locations.Location;

public class JavaIndexerResult
{
	private final Location[] result;

	public JavaIndexerResult(Location[] result)
	{
		this.result = result;
	}

	public Location[] getResult()
	{
		return result;
	}
}
