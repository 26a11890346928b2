package com.lanrivia.eclipse.analysis.utilities.ui.widget;

import com.lanrivia.swt.graph.painter.GriddedGraphPainter;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * A graph drawn on a grid of categories and values.
 */
public class GriddedGraph extends Graph
{
  public GriddedGraph(Composite parent, int style, GriddedGraphPainter graphPainter)
  {
    super(parent, style, graphPainter);
  }

  protected GriddedGraphPainter getGriddedGraphPainter()
  {
    return (GriddedGraphPainter) getGraphPainter();
  }

  public void setShowsGrid(boolean showsGrid)
  {
    getGriddedGraphPainter().setShowsGrid(showsGrid);
    redraw();
  }

  /**
   * With the grid shown, whether its lines at the value labels are drawn too.
   */
  public void setShowsDependentGrid(boolean showsDependentGrid)
  {
    getGriddedGraphPainter().setShowsDependentGrid(showsDependentGrid);
    redraw();
  }

  public void setGridColor(RGB gridColor)
  {
    getGriddedGraphPainter().setGridColor(gridColor);
    redraw();
  }
}
