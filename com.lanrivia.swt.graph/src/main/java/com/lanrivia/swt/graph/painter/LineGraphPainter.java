/*
 * Draws LineGraphData on the grid that GriddedGraphPainter lays out. Each line is a polyline
 * through its values: a point sits at the middle of its slot across the plot and at its value
 * fraction up the axis. Line colors come from a ColorManager with black as the fallback. Point
 * marks cycle through the PointPainter list by line index, and the key repeats the same color,
 * width and mark. Each point that has a tool tip records a square around it, and the area recorded
 * first wins where areas overlap.
 */
package com.lanrivia.swt.graph.painter;

import com.lanrivia.swt.graph.data.LineGraphData;
import com.lanrivia.swt.graph.geometry.GraphRectangle;
import com.lanrivia.swt.graph.util.ColorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints {@link LineGraphData}: one line per line label, with a point at each independent value,
 * the line labels in the key.
 */
public class LineGraphPainter extends GriddedGraphPainter
{
	/**
	 * Paints the mark of one point of a line, centred on the point, in the current background.
	 */
	public static abstract class PointPainter
	{
		/**
		 * Implementations fill with the GC's background color; paintValues and paintKeySymbol set
		 * it to the line color before calling.
		 */
		public abstract void paintPoint(GC context, int x, int y, int size);
	}

	public static class SquarePainter extends PointPainter
	{
		public void paintPoint(GC context, int x, int y, int size)
		{
			// Example: a size of 6 at (10, 10) fills the square from 7 to 13 on each axis.
			context.fillRectangle(x - size / 2, y - size / 2, size, size);
		}
	}

	public static class DiamondPainter extends PointPainter
	{
		public void paintPoint(GC context, int x, int y, int size)
		{
			// With a size of 6, half is 4, so the diamond spans 8 pixels, a little wider than the
			// square's 6.
			int half = size / 2 + 1;
			context.fillPolygon(new int[] { x, y - half, x + half, y, x, y + half, x - half, y });
		}
	}

	public static class TrianglePainter extends PointPainter
	{
		public void paintPoint(GC context, int x, int y, int size)
		{
			int half = size / 2 + 1;
			context.fillPolygon(new int[] { x, y - half, x + half, y + half, x - half, y + half });
		}
	}

	public static class CirclePainter extends PointPainter
	{
		public void paintPoint(GC context, int x, int y, int size)
		{
			context.fillOval(x - size / 2, y - size / 2, size, size);
		}
	}

	/**
	 * The size of every point mark, and half the side of each point's tool tip square.
	 */
	private static final int POINT_SIZE = 6;

	private LineGraphData graphData;
	private final ColorManager lineColors;
	private int lineWidth = 1;
	private PointPainter[] pointPainters = new PointPainter[0];

	public LineGraphPainter(Device device)
	{
		super(device);
		lineColors = new ColorManager(device);
	}

	public Object getGraphData()
	{
		return graphData;
	}

	public void setGraphData(Object graphData)
	{
		this.graphData = (LineGraphData) graphData;
		clearToolTips();
	}

	/**
	 * Colors the lines in turn; lines beyond the list repeat it.
	 */
	public void setLineColors(RGB[] lineColors)
	{
		this.lineColors.setRGBValues(lineColors);
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(int lineWidth)
	{
		this.lineWidth = Math.max(lineWidth, 1);
	}

	/**
	 * Marks the points of the lines in turn; <code>null</code> or an empty list marks none.
	 */
	public void setPointPainters(PointPainter[] pointPainters)
	{
		// A null list is replaced by an empty array, so the later length checks are enough to skip
		// marks.
		this.pointPainters = pointPainters == null ? new PointPainter[0] : pointPainters;
	}

	protected String getGraphTitle()
	{
		return graphData == null ? null : graphData.getGraphTitle();
	}

	protected String[] getKeyLabels()
	{
		return graphData == null ? null : graphData.getLineLabels();
	}

	protected void paintKeySymbol(GC context, int index, int x, int y, int size)
	{
		Color color = getLineColor(index);
		Color foreground = context.getForeground();
		Color background = context.getBackground();
		context.setForeground(color);
		context.setBackground(color);
		// The sample line uses the graph's line width. The width is then set back to 1 so the mark
		// and later drawing stay thin.
		context.setLineWidth(lineWidth);
		context.drawLine(x, y + size / 2, x + size, y + size / 2);
		context.setLineWidth(1);
		if (pointPainters.length > 0)
			pointPainters[index % pointPainters.length].paintPoint(context, x + size / 2, y + size / 2, POINT_SIZE);
		context.setForeground(foreground);
		context.setBackground(background);
	}

	/**
	 * These forwards are reached only through GriddedGraphPainter.paintGraph, which returns first
	 * when no data is set.
	 */
	protected String[] getCategoryLabels()
	{
		return graphData.getIndependentVariableLabels();
	}

	protected String getCategoryTitle()
	{
		return graphData.getIndependentVariableTitle();
	}

	protected String[] getValueLabels()
	{
		return graphData.getDependentVariableLabels();
	}

	protected String getValueTitle()
	{
		return graphData.getDependentVariableTitle();
	}

	protected void scaleValuesToCount(int desiredValueCount)
	{
		graphData.scaleValuesToCount(desiredValueCount);
	}

	/**
	 * @return the x pixel of point <code>index</code> of <code>count</code>: the middle of its slot
	 */
	protected int getPointX(int index, int count, Rectangle plot)
	{
		// Example: plot.x 50, width 300 and count 3 put the points at 100, 200 and 300.
		return plot.x + (int) Math.round((index + 0.5) * plot.width / count);
	}

	private Color getLineColor(int line)
	{
		return lineColors.getColor(line, getDevice().getSystemColor(SWT.COLOR_BLACK));
	}

	protected void paintValues(GC context, Rectangle plot)
	{
		double[][] values = graphData.getValues();
		String[][] toolTips = graphData.getValueToolTips();
		if (values == null)
			return;
		double xAxis = graphData.getXAxis();
		// NaN means no horizontal axis. Other values are clamped to the plot by valueToPixel.
		if (!Double.isNaN(xAxis)) {
			int y = valueToPixel(xAxis, plot);
			context.drawLine(plot.x, y, plot.x + plot.width, y);
		}
		Color foreground = context.getForeground();
		Color background = context.getBackground();
		for (int line = 0; line < values.length; line++) {
			double[] row = values[line];
			// Holds x,y pairs one after another, the layout drawPolyline takes.
			int[] points = new int[row.length * 2];
			for (int i = 0; i < row.length; i++) {
				// The count is this row's own length, so points line up with the category labels
				// only when the row has one value per label.
				points[2 * i] = getPointX(i, row.length, plot);
				points[2 * i + 1] = valueToPixel(row[i], plot);
			}
			Color color = getLineColor(line);
			context.setForeground(color);
			context.setBackground(color);
			context.setLineWidth(lineWidth);
			// The polyline is drawn before the marks so the marks sit on top of it.
			context.drawPolyline(points);
			context.setLineWidth(1);
			for (int i = 0; i < row.length; i++) {
				int x = points[2 * i];
				int y = points[2 * i + 1];
				if (pointPainters.length > 0)
					pointPainters[line % pointPainters.length].paintPoint(context, x, y, POINT_SIZE);
				// Tool tip rows are indexed like the value rows, so a non-null row must be as long
				// as its values. Example: a point at (100, 50) gets the area from 94 to 106 on
				// each axis.
				if (toolTips != null && toolTips[line] != null)
					setToolTip(new GraphRectangle(x - POINT_SIZE, y - POINT_SIZE, 2 * POINT_SIZE, 2 * POINT_SIZE), toolTips[line][i]);
			}
		}
		// Restores the caller's colors, which were set to each line's color in turn.
		context.setForeground(foreground);
		context.setBackground(background);
	}

	public void dispose()
	{
		super.dispose();
		lineColors.dispose();
	}
}
