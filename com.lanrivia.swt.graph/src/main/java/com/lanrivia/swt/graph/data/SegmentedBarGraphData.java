package com.lanrivia.swt.graph.data;

/**
 * Stacked bars: each bar holds one segment per segment label. Segment values are indexed
 * [bar][segment] and give the top of each segment, the stack starting at 0.
 */
public interface SegmentedBarGraphData extends GraphData
{
	/**
	 * Chooses the value labels so that about the given number of them fit on the value axis.
	 */
	public void scaleValuesToCount(int desiredValueCount);

	public String getBarTitle();

	public String getValueTitle();

	public String[] getBarLabels();

	public String[] getSegmentLabels();

	public String[] getValueLabels();

	public double[][] getSegmentValues();

	public String[][] getSegmentToolTips();
}
