/*
 * Paints a horizontal bar whose segments are sized in proportion to the ratios from a
 * SimpleBarGraphData. For each segment it also registers a tooltip giving the count, the total and
 * a phrase chosen by the segment index. The right edge of each segment is kept from the last
 * paint, so getSegment can map an x position back to a segment. Colours are looked up by segment
 * index in a ColorManager that this painter disposes.
 */
package com.lanrivia.assist.eclipse.junit.editor.graph;

import com.lanrivia.swt.graph.geometry.GraphRectangle;
import com.lanrivia.swt.graph.painter.GraphPainter;
import com.lanrivia.swt.graph.util.ColorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class SimpleBarGraphPainter extends GraphPainter
{
	private ColorManager barColorManager;
	private SimpleBarGraphData simpleBarGraphData;
	private final String toolTipSuffix;
	/**
	 * Holds the right edge of each segment from the most recent paintGraph. It is null before the
	 * first paint with data.
	 */
	private int[] storedXCoordinates;

	public SimpleBarGraphPainter(Device device, String toolTipSuffix)
	{
		super(device);
		barColorManager = new ColorManager(device);
		this.toolTipSuffix = toolTipSuffix;
	}

	public SimpleBarGraphData getGraphData()
	{
		return simpleBarGraphData;
	}

	/**
	 * Casts the value, so any other type throws ClassCastException. The old tooltips are cleared
	 * because their rectangles belong to the previous data.
	 */
	public void setGraphData(Object graphData)
	{
		simpleBarGraphData = (SimpleBarGraphData) graphData;
		clearToolTips();
	}

	public void setBarColors(RGB[] rgbValues)
	{
		barColorManager.setRGBValues(rgbValues);
	}

	/**
	 * Uses 100 by 12 for any hint that is SWT.DEFAULT. A hint that is given is used as it stands.
	 */
	public Point computeSize(int wHint, int hHint)
	{
		int width = 100;
		int height = 12;
		if (wHint != SWT.DEFAULT)
		{
			width = wHint;
		}
		if (hHint != SWT.DEFAULT)
		{
			height = hHint;
		}
		return new Point(width, height);
	}

	public void dispose()
	{
		super.dispose();
		barColorManager.dispose();
	}

	private Color getColorForBar(int barIndex, Color defaultColor)
	{
		return barColorManager.getColor(barIndex, defaultColor);
	}

	protected void paintGraph(GC context, Rectangle clientArea)
	{
		if (simpleBarGraphData == null)
		{
			return;
		}

		Color background = context.getBackground();

		int clientHeight = clientArea.height;
		int clientWidth = clientArea.width;

		// Compute Total
		int[] ratios = simpleBarGraphData.getRatios();
		int denominator = 0;
		for (int i = 0; i < ratios.length; i++)
		{
			denominator += ratios[i];
		}

		storedXCoordinates = new int[ratios.length];

		int currentPosition = 0;
		// When the ratios sum to zero, no segment is drawn and storedXCoordinates stays all zeros.
		for (int i = 0; i < ratios.length && denominator > 0; i++)
		{
			int barLength;
			// Each segment but the last is rounded up with ceil, and the last one takes the
			// remaining width so the bar ends at the right edge. For example, ratios {1,1,1}
			// across a width of 100 give 34, 34 and 32.
			if (i + 1 != ratios.length)
				barLength = (int) Math.ceil((ratios[i] / (double) denominator * clientWidth));
			else
				barLength = clientWidth - currentPosition;

			context.setBackground(getColorForBar(i, background));
			context.fillRectangle(currentPosition, 0, barLength, clientHeight);

			GraphRectangle toolTipRectangle = new GraphRectangle(currentPosition, 0, barLength, clientHeight);
			/* (test) count of (count sum) tests */
			String toolTipText = new StringBuffer().append(ratios[i]).append(" of ").append(denominator).toString();

			// Indices 0 to 3 get a phrase (failed, timed out, successful, unknown). A higher index
			// gets only the count and the suffix.
			if (i == 0)
				toolTipText += " tests failed";
			else if (i == 1)
				toolTipText += " tests timed out";
			else if (i == 2)
				toolTipText += " tests were successful";
			else if (i == 3)
				toolTipText += " tests were unknown";
			toolTipText += toolTipSuffix;

			setToolTip(toolTipRectangle, toolTipText);

			currentPosition += barLength;
			storedXCoordinates[i] = currentPosition;
		}

		// Draws an outline one pixel inside the client area, then restores the original background
		// on the GC.
		context.setBackground(context.getForeground());
		context.drawRectangle(0, 0, clientWidth - 1, clientHeight - 1);

		context.setBackground(background);

	}

	/**
	 * Returns the index of the segment whose span holds x, or -1 before any paint or past the last
	 * edge. An x that sits on a shared edge goes to the lower index. With edges {34,68,100}, x=34
	 * gives 0 and x=50 gives 1.
	 */
	public int getSegment(int x)
	{
		if (storedXCoordinates == null || storedXCoordinates.length == 0)
			return -1;

		// Assume the bar graph starts at -2.
		if (-2 <= x && x <= storedXCoordinates[0])
			return 0;

		for (int i = 1; i < storedXCoordinates.length; i++)
		{
			if (storedXCoordinates[i - 1] <= x && x <= storedXCoordinates[i])
			{
				return i;
			}
		}

		return -1;
	}

}
