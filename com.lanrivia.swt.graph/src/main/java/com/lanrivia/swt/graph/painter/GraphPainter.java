package com.lanrivia.swt.graph.painter;

import com.lanrivia.swt.graph.geometry.GraphRectangle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints a graph from its graph data, on a control or into an image. The painter draws the title
 * and the key; subclasses draw the graph itself in {@link #paintGraph(GC, Rectangle)} and record
 * the tool tips of what they draw.
 */
public abstract class GraphPainter
{
	/** Key locations: none, or on one side of the graph. */
	public static final int KEY_NONE = 0;
	public static final int KEY_TOP = 1;
	public static final int KEY_LEFT = 2;
	public static final int KEY_BOTTOM = 3;
	public static final int KEY_RIGHT = 4;

	private static final int GAP = 6;

	private final Device device;
	private int keyLocation = KEY_NONE;
	private boolean showsGraphTitle = true;
	private final List<GraphRectangle> toolTipAreas = new ArrayList<GraphRectangle>();
	private final List<String> toolTipTexts = new ArrayList<String>();

	public GraphPainter(Device device)
	{
		this.device = device;
	}

	public Device getDevice()
	{
		return device;
	}

	public abstract Object getGraphData();

	public abstract void setGraphData(Object graphData);

	/**
	 * Paints the graph itself in the area left by the title and the key.
	 */
	protected abstract void paintGraph(GC context, Rectangle clientArea);

	/**
	 * @return the title of the graph data, or <code>null</code>
	 */
	protected String getGraphTitle()
	{
		return null;
	}

	/**
	 * @return the labels listed in the key, or <code>null</code> when the graph has no key
	 */
	protected String[] getKeyLabels()
	{
		return null;
	}

	/**
	 * Paints the symbol of one key entry in the given square.
	 */
	protected void paintKeySymbol(GC context, int index, int x, int y, int size)
	{
	}

	public int getKeyLocation()
	{
		return keyLocation;
	}

	public void setKeyLocation(int keyLocation)
	{
		this.keyLocation = keyLocation;
	}

	public boolean getShowsGraphTitle()
	{
		return showsGraphTitle;
	}

	public void setShowsGraphTitle(boolean showsGraphTitle)
	{
		this.showsGraphTitle = showsGraphTitle;
	}

	/**
	 * @return the preferred size: 320x240, each replaced by its hint unless that is SWT.DEFAULT
	 */
	public Point computeSize(int wHint, int hHint)
	{
		return new Point(wHint == SWT.DEFAULT ? 320 : wHint, hHint == SWT.DEFAULT ? 240 : hHint);
	}

	/**
	 * Paints the title, the key and the graph in the given area.
	 */
	public void paint(GC context, Rectangle area)
	{
		clearToolTips();
		Rectangle client = new Rectangle(area.x, area.y, area.width, area.height);
		int fontHeight = context.getFontMetrics().getHeight();
		String title = showsGraphTitle ? getGraphTitle() : null;
		if (title != null && title.length() > 0) {
			Point extent = context.textExtent(title);
			context.drawText(title, client.x + Math.max((client.width - extent.x) / 2, 0), client.y + GAP / 2, true);
			client.y += extent.y + GAP;
			client.height -= extent.y + GAP;
		}
		String[] keyLabels = getKeyLabels();
		if (keyLocation != KEY_NONE && keyLabels != null && keyLabels.length > 0)
			paintKey(context, client, keyLabels, fontHeight);
		if (client.width > 0 && client.height > 0)
			paintGraph(context, client);
	}

	/**
	 * Paints the key on its side of the client area and takes that room from the area.
	 */
	private void paintKey(GC context, Rectangle client, String[] labels, int fontHeight)
	{
		int symbol = Math.max(fontHeight - 4, 6);
		int[] widths = new int[labels.length];
		int columnWidth = 0;
		int rowWidth = 0;
		for (int i = 0; i < labels.length; i++) {
			widths[i] = symbol + 4 + context.textExtent(labels[i] == null ? "" : labels[i]).x;
			columnWidth = Math.max(columnWidth, widths[i]);
			rowWidth += widths[i] + 2 * GAP;
		}
		boolean vertical = keyLocation == KEY_LEFT || keyLocation == KEY_RIGHT;
		int keyWidth = vertical ? columnWidth + 2 * GAP : rowWidth;
		int keyHeight = vertical ? labels.length * (fontHeight + 2) + GAP : fontHeight + GAP;
		int x;
		int y;
		if (keyLocation == KEY_LEFT) {
			x = client.x + GAP;
			y = client.y + Math.max((client.height - keyHeight) / 2, 0);
			client.x += keyWidth;
			client.width -= keyWidth;
		} else if (keyLocation == KEY_RIGHT) {
			x = client.x + client.width - keyWidth + GAP;
			y = client.y + Math.max((client.height - keyHeight) / 2, 0);
			client.width -= keyWidth;
		} else if (keyLocation == KEY_TOP) {
			x = client.x + Math.max((client.width - keyWidth) / 2, 0);
			y = client.y;
			client.y += keyHeight;
			client.height -= keyHeight;
		} else {
			x = client.x + Math.max((client.width - keyWidth) / 2, 0);
			y = client.y + client.height - keyHeight + GAP / 2;
			client.height -= keyHeight;
		}
		for (int i = 0; i < labels.length; i++) {
			paintKeySymbol(context, i, x, y + (fontHeight - symbol) / 2, symbol);
			context.drawText(labels[i] == null ? "" : labels[i], x + symbol + 4, y, true);
			if (vertical)
				y += fontHeight + 2;
			else
				x += widths[i] + 2 * GAP;
		}
	}

	/**
	 * Records the tool tip shown over the given area; the area recorded first wins where areas
	 * overlap.
	 */
	protected void setToolTip(GraphRectangle area, String text)
	{
		toolTipAreas.add(area);
		toolTipTexts.add(text);
	}

	protected void clearToolTips()
	{
		toolTipAreas.clear();
		toolTipTexts.clear();
	}

	/**
	 * @return the tool tip at the point, as recorded by the last paint, or <code>null</code>
	 */
	public String getToolTip(int x, int y)
	{
		for (int i = 0; i < toolTipAreas.size(); i++)
			if (toolTipAreas.get(i).contains(x, y))
				return toolTipTexts.get(i);
		return null;
	}

	/**
	 * Paints the graph into a new image of the given size, black on white. The caller disposes
	 * the image.
	 */
	public Image toImage(int width, int height)
	{
		Image image = new Image(device, width, height);
		GC context = new GC(image);
		try {
			context.setBackground(device.getSystemColor(SWT.COLOR_WHITE));
			context.setForeground(device.getSystemColor(SWT.COLOR_BLACK));
			context.fillRectangle(0, 0, width, height);
			paint(context, new Rectangle(0, 0, width, height));
		} finally {
			context.dispose();
		}
		return image;
	}

	/**
	 * Fills the square of a key entry with the color.
	 */
	protected void fillKeySquare(GC context, Color color, int x, int y, int size)
	{
		Color background = context.getBackground();
		context.setBackground(color);
		context.fillRectangle(x, y, size, size);
		context.drawRectangle(x, y, size, size);
		context.setBackground(background);
	}

	/**
	 * Disposes the resources this painter holds.
	 */
	public void dispose()
	{
	}
}
