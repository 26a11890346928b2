package com.lanrivia.assist.eclipse.core.ui.widget;

import com.lanrivia.eclipse.analysis.utilities.ui.widget.GriddedGraph;
import com.lanrivia.swt.graph.painter.SegmentedColumnGraphPainter;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Graph of stacked columns, drawn by a SegmentedColumnGraphPainter. Setting the segment colours
 * hands them to the painter and then redraws, so the change shows at once.
 */
public class SegmentedColumnGraph extends GriddedGraph {

	/**
	 * Create a SegmentedColumnGraph with the supplied SWT style.
	 *
	 * @param parent The parent composite for this graph.
	 * @param style The SWT style constant for this graph.
	 */
	public SegmentedColumnGraph(Composite parent, int style) {
		// The painter is built from the parent's display. getSegmentedColumnGraphPainter depends on
		// this painter type.
		super(parent, style, new SegmentedColumnGraphPainter(parent.getDisplay()));
	}
	
	public void setSegmentColors(RGB[] rgbValues) {
		getSegmentedColumnGraphPainter().setSegmentColors(rgbValues);
		redraw();
	}

	/**
	 * This cast only holds because the constructor always installs a SegmentedColumnGraphPainter.
	 */
	protected SegmentedColumnGraphPainter getSegmentedColumnGraphPainter() {
		return (SegmentedColumnGraphPainter)getGraphPainter();
	}
}
