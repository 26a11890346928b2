/*
 * Draws a CircleGraphData as a pie. The diameter is the smaller side of the area less 8 pixels,
 * scaled by the circle percentage clamped to 0..1. Wedges are filled clockwise from the top, each
 * one value times 360 degrees wide. One tool tip over the circle's bounding square lists every
 * wedge's label and rounded percent. Wedge colors come from a ColorManager with system gray passed
 * as the fallback, and dispose releases that manager.
 */
package com.lanrivia.swt.graph.painter;

import com.lanrivia.swt.graph.data.CircleGraphData;
import com.lanrivia.swt.graph.geometry.GraphRectangle;
import com.lanrivia.swt.graph.util.ColorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints {@link CircleGraphData}: a circle, sized by its percentage of the largest that fits,
 * cut into wedges clockwise from the top, with the wedge labels in the key.
 */
public class CircleGraphPainter extends GraphPainter
{
	private CircleGraphData graphData;
	private final ColorManager wedgeColors;
	private boolean showWedgeValues;

	public CircleGraphPainter(Device device)
	{
		super(device);
		wedgeColors = new ColorManager(device);
	}

	public Object getGraphData()
	{
		return graphData;
	}

	public void setGraphData(Object graphData)
	{
		this.graphData = (CircleGraphData) graphData;
		// Tool tips recorded by the last paint describe the old wedges, so they are dropped
		// whenever the data changes.
		clearToolTips();
	}

	public void setWedgeColors(RGB[] wedgeColors)
	{
		this.wedgeColors.setRGBValues(wedgeColors);
	}

	public boolean getShowWedgeValues()
	{
		return showWedgeValues;
	}

	/**
	 * Whether each wedge shows its value as a percentage.
	 */
	public void setShowWedgeValues(boolean showWedgeValues)
	{
		this.showWedgeValues = showWedgeValues;
	}

	protected String getGraphTitle()
	{
		return graphData == null ? null : graphData.getGraphTitle();
	}

	protected String[] getKeyLabels()
	{
		return graphData == null ? null : graphData.getWedgeLabels();
	}

	protected void paintKeySymbol(GC context, int index, int x, int y, int size)
	{
		fillKeySquare(context, getWedgeColor(index), x, y, size);
	}

	private Color getWedgeColor(int index)
	{
		return wedgeColors.getColor(index, getDevice().getSystemColor(SWT.COLOR_GRAY));
	}

	protected void paintGraph(GC context, Rectangle area)
	{
		if (graphData == null)
			return;
		double percentage = graphData.getCirclePercentage();
		// A NaN or infinite percentage becomes 0, which gives a diameter of 0, so nothing is
		// painted.
		if (Double.isNaN(percentage) || Double.isInfinite(percentage))
			percentage = 0;
		int full = Math.min(area.width, area.height) - 8;
		// Example: a 200x150 area gives full = 142, and a percentage of 0.5 gives a diameter of
		// 71.
		int diameter = (int) Math.round(full * Math.max(0, Math.min(1, percentage)));
		if (diameter <= 0)
			return;
		int x = area.x + (area.width - diameter) / 2;
		int y = area.y + (area.height - diameter) / 2;
		double[] values = graphData.getWedgeValues();
		String[] labels = graphData.getWedgeLabels();
		Color background = context.getBackground();
		StringBuffer toolTip = new StringBuffer();
		// SWT arc angles count counterclockwise from three o'clock, so 90 is the top and a
		// negative arc angle runs clockwise.
		double start = 90;
		for (int i = 0; values != null && i < values.length; i++) {
			double value = Double.isNaN(values[i]) ? 0 : values[i];
			int begin = (int) Math.round(start);
			// Example: with start 90 and value 0.25, begin is 90 and end is 0, so the arc angle is
			// -90, a clockwise quarter. Each edge is rounded from the running double start, so
			// rounding errors do not add up from wedge to wedge.
			int end = (int) Math.round(start - value * 360);
			context.setBackground(getWedgeColor(i));
			if (begin != end)
				context.fillArc(x, y, diameter, diameter, begin, end - begin);
			String percent = Math.round(value * 100) + "%";
			if (showWedgeValues && value > 0) {
				// The label sits at the wedge's middle angle, a third of the diameter from the
				// centre. The sine is subtracted because screen y grows downward.
				double middle = Math.toRadians((start + start - value * 360) / 2);
				Point extent = context.textExtent(percent);
				int cx = x + diameter / 2 + (int) Math.round(Math.cos(middle) * diameter / 3) - extent.x / 2;
				int cy = y + diameter / 2 - (int) Math.round(Math.sin(middle) * diameter / 3) - extent.y / 2;
				context.drawText(percent, cx, cy, true);
			}
			if (toolTip.length() > 0)
				toolTip.append(", ");
			// When there are fewer labels than values, the later wedges show only their percent.
			toolTip.append(labels != null && i < labels.length ? labels[i] + ": " : "").append(percent);
			start -= value * 360;
		}
		// The background is restored before the outline so it does not stay set to the last
		// wedge's color.
		context.setBackground(background);
		context.drawOval(x, y, diameter, diameter);
		setToolTip(new GraphRectangle(x, y, diameter, diameter), toolTip.toString());
	}

	public void dispose()
	{
		super.dispose();
		wedgeColors.dispose();
	}
}
