package com.lanrivia.eclipse.analysis.utilities.ui.widget;

import com.lanrivia.swt.graph.painter.LineGraphPainter;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * A graph of one or more lines over the same categories.
 */
public class LineGraph extends GriddedGraph
{
  public LineGraph(Composite parent, int style)
  {
    this(parent, style, new LineGraphPainter(parent.getDisplay()));
  }

  public LineGraph(Composite parent, int style, LineGraphPainter graphPainter)
  {
    super(parent, style, graphPainter);
  }

  protected LineGraphPainter getLineGraphPainter()
  {
    return (LineGraphPainter) getGraphPainter();
  }

  /**
   * Colors the lines in turn.
   */
  public void setLineRGBs(RGB[] lineColors)
  {
    getLineGraphPainter().setLineColors(lineColors);
    redraw();
  }

  public void setLineWidth(int lineWidth)
  {
    getLineGraphPainter().setLineWidth(lineWidth);
    redraw();
  }

  /**
   * Marks the points of the lines in turn.
   */
  public void setPointPainters(LineGraphPainter.PointPainter[] pointPainters)
  {
    getLineGraphPainter().setPointPainters(pointPainters);
    redraw();
  }
}
