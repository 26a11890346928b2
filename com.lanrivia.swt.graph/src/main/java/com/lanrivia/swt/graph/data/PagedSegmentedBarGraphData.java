package com.lanrivia.swt.graph.data;

/**
 * Several segmented bar graphs shown one page at a time. Scaling applies to every page, so the
 * pages keep a common value axis when they share a maximum.
 */
public class PagedSegmentedBarGraphData implements SegmentedBarGraphData, PagedGraphData
{
	private final SegmentedBarGraphData[] pages;
	private int currentPage;

	public PagedSegmentedBarGraphData(SegmentedBarGraphData[] pages)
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

	public void setCurrentPage(int page)
	{
		if (page >= 0 && page < pages.length)
			currentPage = page;
	}

	private SegmentedBarGraphData page()
	{
		return pages.length == 0 ? null : pages[currentPage];
	}

	public String getGraphTitle()
	{
		return page() == null ? null : page().getGraphTitle();
	}

	public String getBarTitle()
	{
		return page() == null ? null : page().getBarTitle();
	}

	public String getValueTitle()
	{
		return page() == null ? null : page().getValueTitle();
	}

	public String[] getBarLabels()
	{
		return page() == null ? new String[0] : page().getBarLabels();
	}

	public String[] getSegmentLabels()
	{
		return page() == null ? new String[0] : page().getSegmentLabels();
	}

	public void scaleValuesToCount(int desiredValueCount)
	{
		for (int i = 0; i < pages.length; i++)
			pages[i].scaleValuesToCount(desiredValueCount);
	}

	public String[] getValueLabels()
	{
		return page() == null ? new String[0] : page().getValueLabels();
	}

	public double[][] getSegmentValues()
	{
		return page() == null ? new double[0][] : page().getSegmentValues();
	}

	public String[][] getSegmentToolTips()
	{
		return page() == null ? new String[0][] : page().getSegmentToolTips();
	}
}
