package com.lanrivia.swt.graph.data;

/**
 * Lines over the independent variable. Values are indexed [line][point], one point per
 * independent variable label.
 */
public interface LineGraphData extends GraphData
{
	/**
	 * Chooses the value labels so that about the given number of them fit on the value axis.
	 */
	public void scaleValuesToCount(int desiredValueCount);

	public String getIndependentVariableTitle();

	public String getDependentVariableTitle();

	public String[] getIndependentVariableLabels();

	public String[] getDependentVariableLabels();

	public String[] getLineLabels();

	public double[][] getValues();

	public String[][] getValueToolTips();

	/**
	 * @return the fraction of the value axis where a horizontal axis is drawn, or NaN for none
	 */
	public double getXAxis();
}
