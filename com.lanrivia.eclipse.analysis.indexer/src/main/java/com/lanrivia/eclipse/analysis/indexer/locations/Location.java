package com.lanrivia.eclipse.analysis.indexer.locations;

/**
 * A place in the workspace that index edges start or end at. Equal locations denote the same
 * place.
 */
public interface Location
{
	Location[] EMPTY_ARRAY = new Location[0];
}
