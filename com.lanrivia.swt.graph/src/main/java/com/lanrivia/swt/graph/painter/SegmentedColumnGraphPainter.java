/*
 * Draws stacked columns from a SegmentedBarGraphData that arrives as a plain Object and is cast on
 * the way in. The base BarGraphPainter calls back into the getters here for titles, labels and key
 * entries, and into paintValues for the bars. Segment colors live in a ColorManager made on the
 * painter's device; where it has no color for a segment, the system gray is used.
 */
package com.lanrivia.swt.graph.painter;

import com.lanrivia.swt.graph.data.SegmentedBarGraphData;
import com.lanrivia.swt.graph.util.ColorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints {@link SegmentedBarGraphData} as stacked vertical bars, one color per segment, with the
 * segment labels in the key.
 */
public class SegmentedColumnGraphPainter extends BarGraphPainter
{
	private SegmentedBarGraphData graphData;
	private final ColorManager segmentColors;

	public SegmentedColumnGraphPainter(Device device)
	{
		super(device);
		segmentColors = new ColorManager(device);
	}

	public Object getGraphData()
	{
		return graphData;
	}

	public void setGraphData(Object graphData)
	{
		// Any other data type fails here with a ClassCastException; null passes the cast.
		this.graphData = (SegmentedBarGraphData) graphData;
		clearToolTips();
	}

	/**
	 * Colors the segments in turn; segments beyond the list repeat it.
	 */
	public void setSegmentColors(RGB[] segmentColors)
	{
		this.segmentColors.setRGBValues(segmentColors);
	}

	protected String getGraphTitle()
	{
		return graphData == null ? null : graphData.getGraphTitle();
	}

	protected String[] getKeyLabels()
	{
		return graphData == null ? null : graphData.getSegmentLabels();
	}

	protected void paintKeySymbol(GC context, int index, int x, int y, int size)
	{
		fillKeySquare(context, segmentColors.getColor(index, getDevice().getSystemColor(SWT.COLOR_GRAY)), x, y, size);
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
		double[][] values = graphData.getSegmentValues();
		String[][] toolTips = graphData.getSegmentToolTips();
		if (values == null)
			return;
		// Each value is the top of its segment measured from the axis, not the segment's height:
		// the fill runs from the last drawn top up to this one. For a bar whose values are 2, 5,
		// 5, 3 and 8, this fills 0–2, 2–5 and 5–8. The third and fourth values do not rise above 5
		// and are skipped, and the last piece takes the color of segment index 4.
		for (int bar = 0; bar < values.length; bar++) {
			double base = 0;
			for (int segment = 0; segment < values[bar].length; segment++) {
				double top = values[bar][segment];
				// A segment whose top is not above the one below it is empty.
				if (top > base) {
					// A null tool tip array, or a null row for this bar, leaves the segment
					// without a tip.
					String toolTip = toolTips == null || toolTips[bar] == null ? null : toolTips[bar][segment];
					fillBar(context, plot, bar, values.length, base, top,
						segmentColors.getColor(segment, getDevice().getSystemColor(SWT.COLOR_GRAY)), toolTip);
					base = top;
				}
			}
		}
	}

	public void dispose()
	{
		super.dispose();
		// The colors are freed only here, so the painter must not draw after dispose.
		segmentColors.dispose();
	}
}
