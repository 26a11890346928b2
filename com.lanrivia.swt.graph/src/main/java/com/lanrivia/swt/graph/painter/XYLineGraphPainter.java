package com.lanrivia.swt.graph.painter;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints line graph data whose independent variable labels are numbers: each point stands at its
 * number along the x axis, between the smallest and the largest. Labels that are not all numbers
 * are spaced evenly.
 */
public class XYLineGraphPainter extends LineGraphPainter
{
	public XYLineGraphPainter(Device device)
	{
		super(device);
	}

	protected int getPointX(int index, int count, Rectangle plot)
	{
		String[] labels = getCategoryLabels();
		if (labels == null || labels.length != count || count < 2)
			return super.getPointX(index, count, plot);
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		double[] xs = new double[count];
		try {
			for (int i = 0; i < count; i++) {
				xs[i] = Double.parseDouble(labels[i].trim());
				min = Math.min(min, xs[i]);
				max = Math.max(max, xs[i]);
			}
		} catch (RuntimeException e) {
			return super.getPointX(index, count, plot);
		}
		if (max == min)
			return super.getPointX(index, count, plot);
		return plot.x + (int) Math.round((xs[index] - min) / (max - min) * plot.width);
	}
}
