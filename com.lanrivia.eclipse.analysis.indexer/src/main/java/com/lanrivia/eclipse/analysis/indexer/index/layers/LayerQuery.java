package com.lanrivia.eclipse.analysis.indexer.index.layers;

import com.lanrivia.eclipse.analysis.indexer.locations.Location;

/**
 * A question about the edges of one layer at one location; the driver evaluates it once the
 * index is up to date.
 */
public abstract class LayerQuery
{
	protected final Location location;
	protected final Layer layer;

	protected LayerQuery(Location location, Layer layer)
	{
		this.location = location;
		this.layer = layer;
	}

	public abstract void evaluate();
}
