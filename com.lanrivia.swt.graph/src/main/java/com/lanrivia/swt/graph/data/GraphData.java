package com.lanrivia.swt.graph.data;

/**
 * The model behind every graph: each kind of graph adds the values it draws.
 */
public interface GraphData
{
	/**
	 * The title drawn above the graph, or <code>null</code> for none.
	 */
	public String getGraphTitle();
}
