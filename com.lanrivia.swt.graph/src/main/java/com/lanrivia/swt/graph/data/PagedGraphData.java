package com.lanrivia.swt.graph.data;

/**
 * Graph data that holds several pages, of which one at a time is shown.
 */
public interface PagedGraphData
{
	public int getPageCount();

	public int getCurrentPage();

	/**
	 * Shows the given page; an index outside 0..getPageCount()-1 is ignored.
	 */
	public void setCurrentPage(int page);
}
