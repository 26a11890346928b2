package com.lanrivia.swt.graph.data;

/**
 * A circle cut into wedges. Wedge values are fractions of the whole circle.
 */
public interface CircleGraphData extends GraphData
{
	public String[] getWedgeLabels();

	public double[] getWedgeValues();

	/**
	 * @return the size of this circle as a fraction of the largest circle that fits
	 */
	public double getCirclePercentage();
}
