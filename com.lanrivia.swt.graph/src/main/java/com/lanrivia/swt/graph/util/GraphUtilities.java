package com.lanrivia.swt.graph.util;

import com.lanrivia.swt.graph.painter.LineGraphPainter;

import org.eclipse.swt.graphics.RGB;

/**
 * The colors and point marks the graphs share.
 */
public class GraphUtilities
{
	private static final RGB TOTAL = new RGB(0, 0, 0);
	private static final RGB HIGH = new RGB(208, 0, 0);
	private static final RGB MEDIUM = new RGB(255, 160, 0);
	private static final RGB LOW = new RGB(64, 96, 224);

	/**
	 * @return the colors of the severities, high to low
	 */
	public static RGB[] getSeverityColors()
	{
		return new RGB[] { HIGH, MEDIUM, LOW };
	}

	/**
	 * @return the color of the total, then those of the severities, high to low
	 */
	public static RGB[] getSeverityColorsWithTotal()
	{
		return new RGB[] { TOTAL, HIGH, MEDIUM, LOW };
	}

	/**
	 * @return the given number of colors, with hues spread evenly around the color wheel
	 */
	public static RGB[] getLineGraphColors(int count)
	{
		RGB[] colors = new RGB[Math.max(count, 0)];
		for (int i = 0; i < colors.length; i++)
			colors[i] = new RGB(360f * i / colors.length, 0.9f, 0.8f);
		return colors;
	}

	/**
	 * @return the given number of point marks: square, diamond, triangle and circle in turn
	 */
	public static LineGraphPainter.PointPainter[] getLineGraphPointPainters(int count)
	{
		LineGraphPainter.PointPainter[] painters = new LineGraphPainter.PointPainter[Math.max(count, 0)];
		for (int i = 0; i < painters.length; i++) {
			switch (i % 4) {
				case 0: painters[i] = new LineGraphPainter.SquarePainter(); break;
				case 1: painters[i] = new LineGraphPainter.DiamondPainter(); break;
				case 2: painters[i] = new LineGraphPainter.TrianglePainter(); break;
				default: painters[i] = new LineGraphPainter.CirclePainter(); break;
			}
		}
		return painters;
	}
}
