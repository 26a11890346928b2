package com.lanrivia.eclipse.analysis.indexer.index.layers.reverse_edges;

import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerQuery;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;

/**
 * Asks for the locations whose edges lead to the given one. The sources are null until executed.
 */
public class ReverseEdgesQuery extends LayerQuery
{
	private Location[] sources;

	public ReverseEdgesQuery(Location location, Layer layer)
	{
		super(location, layer);
	}

	public void evaluate()
	{
		sources = layer.getSources(location);
	}

	public Location[] getSources()
	{
		return sources;
	}
}
