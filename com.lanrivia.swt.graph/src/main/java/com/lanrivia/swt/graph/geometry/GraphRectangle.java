package com.lanrivia.swt.graph.geometry;

/**
 * An area of a painted graph, such as the area that shows a tool tip.
 */
public class GraphRectangle
{
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public GraphRectangle(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py)
	{
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
