package com.lanrivia.swt.graph.painter;

import org.eclipse.swt.graphics.Device;

/**
 * Paints segmented bar graph data as stacked horizontal bars.
 */
public class SegmentedRowGraphPainter extends SegmentedColumnGraphPainter
{
	public SegmentedRowGraphPainter(Device device)
	{
		super(device);
	}

	protected boolean isHorizontal()
	{
		return true;
	}
}
