/*
 * Puts an array of circle graphs behind one CircleGraphData and forwards each data call to the
 * page at the current index. An empty array answers with no title, empty wedge arrays and a size
 * of 0.
 */
package com.lanrivia.swt.graph.data;

/**
 * Several circle graphs shown one page at a time.
 */
public class PagedCircleGraphData implements CircleGraphData, PagedGraphData
{
	private final CircleGraphData[] pages;
	private int currentPage;

	public PagedCircleGraphData(CircleGraphData[] pages)
	{
		this.pages = pages;
		// Starts on the last page, the most recent one.
		currentPage = Math.max(pages.length - 1, 0);
	}

	public int getPageCount()
	{
		return pages.length;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * Out-of-range indexes are ignored, so currentPage stays a valid index whenever there are
	 * pages. With no pages it stays 0, which is why each getter checks for an empty array first.
	 */
	public void setCurrentPage(int page)
	{
		if (page >= 0 && page < pages.length)
			currentPage = page;
	}

	public String getGraphTitle()
	{
		return pages.length == 0 ? null : pages[currentPage].getGraphTitle();
	}

	public String[] getWedgeLabels()
	{
		return pages.length == 0 ? new String[0] : pages[currentPage].getWedgeLabels();
	}

	public double[] getWedgeValues()
	{
		return pages.length == 0 ? new double[0] : pages[currentPage].getWedgeValues();
	}

	public double getCirclePercentage()
	{
		return pages.length == 0 ? 0 : pages[currentPage].getCirclePercentage();
	}
}
