/*
 * Reverse-edges query kept in the bidirectional-edges package; it adds nothing to
 * ReverseEdgesQuery, so evaluate fills the sources from the layer's getSources.
 */
package com.lanrivia.eclipse.analysis.indexer.index.layers.bidirectional_edges;

import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.reverse_edges.ReverseEdgesQuery;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;

public class BidirectionalEdgesLayerReverseEdgesQuery extends ReverseEdgesQuery
{
	public BidirectionalEdgesLayerReverseEdgesQuery(Location location, Layer layer)
	{
		super(location, layer);
	}
}
