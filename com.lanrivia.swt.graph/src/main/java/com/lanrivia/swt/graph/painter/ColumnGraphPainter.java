/*
 * Draws BarGraphData as vertical columns on the grid that GriddedGraphPainter lays out. Column i
 * of n fills from its low value, or 0 when there are no low values, up to its high value. When
 * middle values exist, a horizontal line crosses the column's width at that value. Axis labels and
 * titles are forwarded straight from the data. Bar colors come from a ColorManager, with the
 * default bar color as the fallback.
 */
package com.lanrivia.swt.graph.painter;

import com.lanrivia.swt.graph.data.BarGraphData;
import com.lanrivia.swt.graph.util.ColorManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints {@link BarGraphData} as vertical bars, each from its low to its high value, with a line
 * at its middle value.
 */
public class ColumnGraphPainter extends BarGraphPainter
{
	private BarGraphData graphData;
	private final ColorManager barColors;
	private RGB defaultBarColor = new RGB(0, 0, 160);

	public ColumnGraphPainter(Device device)
	{
		super(device);
		barColors = new ColorManager(device);
	}

	public Object getGraphData()
	{
		return graphData;
	}

	public void setGraphData(Object graphData)
	{
		this.graphData = (BarGraphData) graphData;
		// Tool tips from the last paint refer to the old bars, so they are cleared.
		clearToolTips();
	}

	public void setDefaultBarColor(RGB defaultBarColor)
	{
		this.defaultBarColor = defaultBarColor;
	}

	/**
	 * Colors the bars in turn; bars beyond the list repeat it.
	 */
	public void setBarColors(RGB[] barColors)
	{
		this.barColors.setRGBValues(barColors);
	}

	protected String getGraphTitle()
	{
		return graphData == null ? null : graphData.getGraphTitle();
	}

	protected String[] getCategoryLabels()
	{
		return graphData.getBarLabels();
	}

	protected String getCategoryTitle()
	{
		return graphData.getBarTitle();
	}

	protected String[] getValueLabels()
	{
		return graphData.getValueLabels();
	}

	protected String getValueTitle()
	{
		return graphData.getValueTitle();
	}

	protected void scaleValuesToCount(int desiredValueCount)
	{
		graphData.scaleValuesToCount(desiredValueCount);
	}

	protected void paintValues(GC context, Rectangle plot)
	{
		double[] high = graphData.getHighValues();
		double[] middle = graphData.getMiddleValues();
		double[] low = graphData.getLowValues();
		String[] toolTips = graphData.getBarToolTips();
		if (high == null)
			return;
		// The fallback Color is built on each paint and disposed in finally, so a new default
		// color shows on the next paint and an exception does not leak it.
		Color defaultColor = new Color(getDevice(), defaultBarColor);
		try {
			for (int i = 0; i < high.length; i++) {
				// Low, middle and tool tip arrays share the index i with high, so each one present
				// must be at least as long as high.
				double from = low == null ? 0 : low[i];
				fillBar(context, plot, i, high.length, from, high[i], barColors.getColor(i, defaultColor),
					toolTips == null ? null : toolTips[i]);
				if (middle != null) {
					// Uses the same slot and spacing as fillBar, so the line spans exactly the
					// bar. Example: a width of 400, 4 bars and spacing 4 make bar 1's line run
					// from x+102 to x+198.
					double slot = (double) plot.width / high.length;
					int y = valueToPixel(middle[i], plot);
					context.drawLine(plot.x + (int) Math.round(i * slot) + getBarSpacing() / 2, y,
						plot.x + (int) Math.round((i + 1) * slot) - getBarSpacing() / 2, y);
				}
			}
		} finally {
			defaultColor.dispose();
		}
	}

	public void dispose()
	{
		super.dispose();
		barColors.dispose();
	}
}
