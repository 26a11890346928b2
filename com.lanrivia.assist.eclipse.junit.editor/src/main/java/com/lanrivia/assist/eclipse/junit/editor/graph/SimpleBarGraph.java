/*
 * Graph widget for a bar graph that hands all drawing to the GraphPainter given at construction.
 * setBarColors passes the colours to that painter and then redraws, so the new colours show at
 * once. The painter must be a SimpleBarGraphPainter, because getSimpleBarGraphPainter casts to it
 * and would otherwise throw ClassCastException.
 */
package com.lanrivia.assist.eclipse.junit.editor.graph;

import com.lanrivia.eclipse.analysis.utilities.ui.widget.Graph;
import com.lanrivia.swt.graph.painter.GraphPainter;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class SimpleBarGraph extends Graph
{
	/**
	 * Create a new instance of SimpleBarGraph.
	 */
	public SimpleBarGraph(Composite parent, int style, GraphPainter graphPainter)
	{
		super(parent, style, graphPainter);
	}

	public void setBarColors(RGB[] rgbValues)
	{
		getSimpleBarGraphPainter().setBarColors(rgbValues);
		redraw();
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return super.computeSize(wHint, hHint, changed);
	}

	protected SimpleBarGraphPainter getSimpleBarGraphPainter()
	{
		return (SimpleBarGraphPainter) getGraphPainter();
	}

}
