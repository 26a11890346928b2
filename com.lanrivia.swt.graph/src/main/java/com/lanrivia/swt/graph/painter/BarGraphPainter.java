package com.lanrivia.swt.graph.painter;

import com.lanrivia.swt.graph.geometry.GraphRectangle;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints bars against a gridded value axis, in columns or in rows.
 */
public abstract class BarGraphPainter extends GriddedGraphPainter
{
	/** Bar styles: filled with one color, or shaded from white to the color. */
	public static final int BAR_FLAT = 0;
	public static final int BAR_GRADIENT = 1;

	private int barStyle = BAR_FLAT;
	private int barSpacing = 4;

	public BarGraphPainter(Device device)
	{
		super(device);
	}

	public int getBarStyle()
	{
		return barStyle;
	}

	public void setBarStyle(int barStyle)
	{
		this.barStyle = barStyle;
	}

	/**
	 * @return the room, in pixels, between two bars
	 */
	public int getBarSpacing()
	{
		return barSpacing;
	}

	public void setBarSpacing(int barSpacing)
	{
		this.barSpacing = Math.max(barSpacing, 0);
	}

	/**
	 * Fills the part of bar <code>index</code> of <code>count</code> between two value fractions,
	 * and records its tool tip.
	 */
	protected void fillBar(GC context, Rectangle plot, int index, int count, double from, double to, Color color, String toolTip)
	{
		boolean horizontal = isHorizontal();
		double slot = (double) (horizontal ? plot.height : plot.width) / count;
		int start = (int) Math.round(index * slot) + barSpacing / 2;
		int thickness = Math.max((int) Math.round(slot) - barSpacing, 1);
		int a = valueToPixel(from, plot);
		int b = valueToPixel(to, plot);
		int low = Math.min(a, b);
		int length = Math.abs(b - a);
		Rectangle bar = horizontal
			? new Rectangle(low, plot.y + start, length, thickness)
			: new Rectangle(plot.x + start, low, thickness, length);
		Color foreground = context.getForeground();
		Color background = context.getBackground();
		if (barStyle == BAR_GRADIENT) {
			context.setForeground(getDevice().getSystemColor(org.eclipse.swt.SWT.COLOR_WHITE));
			context.setBackground(color);
			context.fillGradientRectangle(bar.x, bar.y, bar.width, bar.height, !horizontal);
		} else {
			context.setBackground(color);
			context.fillRectangle(bar);
		}
		context.setForeground(foreground);
		context.setBackground(background);
		context.drawRectangle(bar);
		if (toolTip != null)
			setToolTip(new GraphRectangle(bar.x, bar.y, bar.width + 1, bar.height + 1), toolTip);
	}
}
