package com.lanrivia.eclipse.analysis.indexer.index.updating;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailed;
import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;

/**
 * Handed to a contributor while one location is indexed: records the edges from that location.
 */
public class LocationUpdater
{
	private final Layer layer;
	private final Location source;

	public LocationUpdater(Layer layer, Location source)
	{
		this.layer = layer;
		this.source = source;
	}

	public void hasReferenceTo(Location destination) throws IndexRequestFailed
	{
		if (destination == null)
			throw new IndexRequestFailed("No destination for a reference from " + source);
		layer.addEdge(source, destination);
	}
}
