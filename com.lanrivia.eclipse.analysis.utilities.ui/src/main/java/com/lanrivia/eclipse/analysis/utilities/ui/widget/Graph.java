package com.lanrivia.eclipse.analysis.utilities.ui.widget;

import com.lanrivia.swt.graph.painter.GraphPainter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A control that draws a graph with its painter and shows the tool tip of the part of the graph
 * under the mouse.
 */
public class Graph extends Canvas
{
  private final GraphPainter graphPainter;

  public Graph(Composite parent, int style, GraphPainter graphPainter)
  {
    super(parent, style | SWT.DOUBLE_BUFFERED);
    this.graphPainter = graphPainter;
    addPaintListener(new PaintListener()
    {
      public void paintControl(PaintEvent event)
      {
        Graph.this.graphPainter.paint(event.gc, getClientArea());
      }
    });
    addMouseMoveListener(new MouseMoveListener()
    {
      public void mouseMove(MouseEvent event)
      {
        String toolTip = Graph.this.graphPainter.getToolTip(event.x, event.y);
        if (toolTip == null ? getToolTipText() != null : !toolTip.equals(getToolTipText()))
          setToolTipText(toolTip);
      }
    });
    addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent event)
      {
        Graph.this.graphPainter.dispose();
      }
    });
  }

  protected GraphPainter getGraphPainter()
  {
    return graphPainter;
  }

  /**
   * Sets the data the graph shows, of the kind its painter draws, and redraws it.
   */
  public void setGraphData(Object graphData)
  {
    graphPainter.setGraphData(graphData);
    redraw();
  }

  /**
   * Sets where the key is drawn, one of the <code>GraphPainter.KEY_</code> constants.
   */
  public void setKeyLocation(int keyLocation)
  {
    graphPainter.setKeyLocation(keyLocation);
    redraw();
  }

  public void setShowsGraphTitle(boolean showsGraphTitle)
  {
    graphPainter.setShowsGraphTitle(showsGraphTitle);
    redraw();
  }

  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    Point size = graphPainter.computeSize(wHint, hHint);
    int border = getBorderWidth() * 2;
    return new Point(size.x + border, size.y + border);
  }
}
