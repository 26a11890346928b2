package com.lanrivia.swt.graph.data;

/**
 * Bars, each running from its low to its high value, with an optional middle mark.
 */
public interface BarGraphData extends GraphData
{
	/**
	 * Chooses the value labels so that about the given number of them fit on the value axis.
	 */
	public void scaleValuesToCount(int desiredValueCount);

	public String getBarTitle();

	public String getValueTitle();

	public String[] getBarLabels();

	public String[] getBarToolTips();

	public String[] getValueLabels();

	public double[] getHighValues();

	/**
	 * @return the middle mark of each bar, or <code>null</code> for none
	 */
	public double[] getMiddleValues();

	public double[] getLowValues();
}
