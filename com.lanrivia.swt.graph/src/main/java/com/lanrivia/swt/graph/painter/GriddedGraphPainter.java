package com.lanrivia.swt.graph.painter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints graphs drawn against a category axis and a labelled value axis, with an optional grid.
 * Values are fractions of the value axis: 0 at its first label, 1 at its last.
 */
public abstract class GriddedGraphPainter extends GraphPainter
{
	private static final int GAP = 6;

	private boolean showsGrid;
	private boolean showsDependentGrid = true;
	private RGB gridColor = new RGB(192, 192, 192);
	private int valueSpacing = 30;

	public GriddedGraphPainter(Device device)
	{
		super(device);
	}

	/** Category and value axes of the graph data; called only while the data is set. */
	protected abstract String[] getCategoryLabels();

	protected abstract String getCategoryTitle();

	protected abstract String[] getValueLabels();

	protected abstract String getValueTitle();

	protected abstract void scaleValuesToCount(int desiredValueCount);

	/**
	 * Paints the values in the plot area, whose axes are already drawn.
	 */
	protected abstract void paintValues(GC context, Rectangle plot);

	/**
	 * @return whether the value axis runs left to right, the categories top to bottom
	 */
	protected boolean isHorizontal()
	{
		return false;
	}

	public boolean getShowsGrid()
	{
		return showsGrid;
	}

	/**
	 * Shows grid lines at every value label and between the categories.
	 */
	public void setShowsGrid(boolean showsGrid)
	{
		this.showsGrid = showsGrid;
	}

	public boolean getShowsDependentGrid()
	{
		return showsDependentGrid;
	}

	/**
	 * With the grid shown, whether its lines at the value labels are drawn too.
	 */
	public void setShowsDependentGrid(boolean showsDependentGrid)
	{
		this.showsDependentGrid = showsDependentGrid;
	}

	public RGB getGridColor()
	{
		return gridColor;
	}

	public void setGridColor(RGB gridColor)
	{
		this.gridColor = gridColor;
	}

	/**
	 * @return the least room, in pixels, between two value labels
	 */
	public int getValueSpacing()
	{
		return valueSpacing;
	}

	public void setValueSpacing(int valueSpacing)
	{
		this.valueSpacing = Math.max(valueSpacing, 1);
	}

	protected void paintGraph(GC context, Rectangle area)
	{
		if (getGraphData() == null)
			return;
		int fontHeight = context.getFontMetrics().getHeight();
		boolean horizontal = isHorizontal();
		String valueTitle = getValueTitle();
		String categoryTitle = getCategoryTitle();
		String[] categories = getCategoryLabels();
		if (categories == null)
			categories = new String[0];
		int categoryWidth = maxWidth(context, categories);

		// The value axis length decides how many value labels fit.
		int valueLength = horizontal ? area.width - categoryWidth - 3 * GAP : area.height - 3 * fontHeight - 3 * GAP;
		scaleValuesToCount(Math.max(valueLength / valueSpacing + 1, 2));
		String[] values = getValueLabels();
		if (values == null)
			values = new String[0];
		int valueWidth = maxWidth(context, values);

		Rectangle plot = new Rectangle(area.x, area.y, area.width, area.height);
		int top = fontHeight / 2 + ((valueTitle != null && !horizontal) ? fontHeight + GAP : 0);
		int left = (horizontal ? categoryWidth : valueWidth) + GAP;
		int bottom = fontHeight + GAP + (categoryTitle != null && !horizontal || valueTitle != null && horizontal ? fontHeight + GAP : 0);
		int right = horizontal ? valueWidth / 2 + GAP : GAP;
		if (horizontal && categoryTitle != null)
			top += fontHeight + GAP;
		plot.x += left;
		plot.y += top;
		plot.width -= left + right;
		plot.height -= top + bottom;
		if (plot.width <= 0 || plot.height <= 0)
			return;

		Color foreground = context.getForeground();
		Color grid = new Color(getDevice(), gridColor);
		try {
			// Value labels and their grid lines.
			for (int i = 0; i < values.length; i++) {
				double fraction = values.length == 1 ? 0 : (double) i / (values.length - 1);
				Point extent = context.textExtent(values[i]);
				if (horizontal) {
					int x = plot.x + (int) Math.round(fraction * plot.width);
					context.drawText(values[i], x - extent.x / 2, plot.y + plot.height + GAP / 2, true);
					if (showsGrid && showsDependentGrid && i > 0) {
						context.setForeground(grid);
						context.drawLine(x, plot.y, x, plot.y + plot.height);
						context.setForeground(foreground);
					}
				} else {
					int y = plot.y + plot.height - (int) Math.round(fraction * plot.height);
					context.drawText(values[i], plot.x - GAP - extent.x, y - extent.y / 2, true);
					if (showsGrid && showsDependentGrid && i > 0) {
						context.setForeground(grid);
						context.drawLine(plot.x, y, plot.x + plot.width, y);
						context.setForeground(foreground);
					}
				}
			}
			// Category labels, every n-th one where they would overlap.
			int count = categories.length;
			if (count > 0) {
				double slot = (double) (horizontal ? plot.height : plot.width) / count;
				int needed = horizontal ? fontHeight : categoryWidth + GAP;
				int step = Math.max((int) Math.ceil(needed / Math.max(slot, 1)), 1);
				for (int i = 0; i < count; i++) {
					int start = (int) Math.round(i * slot);
					if (showsGrid && i > 0) {
						context.setForeground(grid);
						if (horizontal)
							context.drawLine(plot.x, plot.y + start, plot.x + plot.width, plot.y + start);
						else
							context.drawLine(plot.x + start, plot.y, plot.x + start, plot.y + plot.height);
						context.setForeground(foreground);
					}
					if (i % step != 0 || categories[i] == null)
						continue;
					Point extent = context.textExtent(categories[i]);
					int middle = (int) Math.round((i + 0.5) * slot);
					if (horizontal)
						context.drawText(categories[i], plot.x - GAP - extent.x, plot.y + middle - extent.y / 2, true);
					else
						context.drawText(categories[i], plot.x + middle - extent.x / 2, plot.y + plot.height + GAP / 2, true);
				}
			}
		} finally {
			context.setForeground(foreground);
			grid.dispose();
		}
		// Axis titles.
		String below = horizontal ? valueTitle : categoryTitle;
		String above = horizontal ? categoryTitle : valueTitle;
		if (below != null) {
			Point extent = context.textExtent(below);
			context.drawText(below, plot.x + Math.max((plot.width - extent.x) / 2, 0), plot.y + plot.height + fontHeight + GAP, true);
		}
		if (above != null)
			context.drawText(above, area.x, area.y + fontHeight / 2, true);

		paintValues(context, plot);
		context.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
		context.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
	}

	/**
	 * @return the pixel of a value fraction along the value axis of the plot
	 */
	protected int valueToPixel(double fraction, Rectangle plot)
	{
		if (Double.isNaN(fraction))
			fraction = 0;
		fraction = Math.max(0, Math.min(1, fraction));
		if (isHorizontal())
			return plot.x + (int) Math.round(fraction * plot.width);
		return plot.y + plot.height - (int) Math.round(fraction * plot.height);
	}

	private static int maxWidth(GC context, String[] labels)
	{
		int width = 0;
		for (int i = 0; i < labels.length; i++)
			if (labels[i] != null)
				width = Math.max(width, context.textExtent(labels[i]).x);
		return width;
	}
}
