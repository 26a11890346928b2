package com.lanrivia.assist.eclipse.core.ui.widget;

import com.lanrivia.eclipse.analysis.utilities.ui.widget.LineGraph;
import com.lanrivia.swt.graph.painter.LineGraphPainter;
import com.lanrivia.swt.graph.painter.XYLineGraphPainter;

import org.eclipse.swt.widgets.Composite;

/**
 * A LineGraph drawn by an XYLineGraphPainter.
 */
public class XYLineGraph extends LineGraph {

	/**
	 * Create an XYLineGraph with the supplied SWT style.
	 *
	 * @param parent The parent composite for this graph.
	 * @param style The SWT style constant for this graph.
	 */
	public XYLineGraph(Composite parent, int style) {
		super(parent, style, new XYLineGraphPainter(parent.getDisplay()));
	}
	
	/**
	 * The cast is valid because the constructor always passes an XYLineGraphPainter.
	 */
	protected LineGraphPainter getLineGraphPainter() {
		return (XYLineGraphPainter)getGraphPainter();
	}
}
