package com.lanrivia.eclipse.analysis.indexer.extensions.java;

import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerId;

/**
 * The layers that the indexer fills itself.
 */
public interface JavaLayers
{
	/**
	 * Edges from a method, field or initializer to each method it calls.
	 */
	LayerId METHOD_CALLS = new LayerId("com.lanrivia.eclipse.analysis.indexer.methodCallsLayer");
}
