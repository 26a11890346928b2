package com.lanrivia.eclipse.analysis.utilities.ui.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table layout that sizes the columns again whenever the table is resized: columns with pixel
 * data keep their width, and the rest of the width is shared by the weighted columns, none going
 * below its minimum width.
 */
public class AutoResizeTableLayout extends TableLayout
{
  private final Table table;
  private final List columns = new ArrayList();
  private boolean resizing;

  public AutoResizeTableLayout(Table table)
  {
    this.table = table;
    table.addControlListener(new ControlAdapter()
    {
      public void controlResized(ControlEvent event)
      {
        // Setting column widths may resize the table again; that nested event is ignored.
        if (resizing)
          return;
        resizing = true;
        try
        {
          resizeColumns();
        }
        finally
        {
          resizing = false;
        }
      }
    });
  }

  public void addColumnData(ColumnLayoutData data)
  {
    columns.add(data);
    super.addColumnData(data);
  }

  private void resizeColumns()
  {
    int width = table.getClientArea().width;
    TableColumn[] tableColumns = table.getColumns();
    int count = Math.min(columns.size(), tableColumns.length);
    if (width <= 1 || count == 0)
      return;

    int fixedWidth = 0;
    int totalWeight = 0;
    for (int i = 0; i < count; i++)
    {
      Object data = columns.get(i);
      if (data instanceof ColumnPixelData)
        fixedWidth += ((ColumnPixelData) data).width;
      else if (data instanceof ColumnWeightData)
        totalWeight += ((ColumnWeightData) data).weight;
    }

    int remainingWidth = Math.max(0, width - fixedWidth);
    for (int i = 0; i < count; i++)
    {
      Object data = columns.get(i);
      if (data instanceof ColumnPixelData)
      {
        tableColumns[i].setWidth(((ColumnPixelData) data).width);
      }
      else if (data instanceof ColumnWeightData)
      {
        ColumnWeightData weightData = (ColumnWeightData) data;
        int columnWidth = totalWeight == 0 ? 0 : remainingWidth * weightData.weight / totalWeight;
        tableColumns[i].setWidth(Math.max(weightData.minimumWidth, columnWidth));
      }
    }
  }
}
