package com.lanrivia.eclipse.analysis.indexer.index.layers.bidirectional_edges;

import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerQuery;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;

/**
 * Asks for the locations that edges from the given one lead to. Null until executed.
 */
public class BidirectionalEdgesLayerForwardEdgesQuery extends LayerQuery
{
	private Location[] destinations;

	public BidirectionalEdgesLayerForwardEdgesQuery(Location location, Layer layer)
	{
		super(location, layer);
	}

	public void evaluate()
	{
		destinations = layer.getDestinations(location);
	}

	public Location[] getDestinations()
	{
		return destinations;
	}
}
