/*
 * Stand-in for the old Nebula Grid widget: a column of Grid (see Grid.java).
 */
package org.eclipse.swt.nebula.widgets.grid;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Item;

public class GridColumn extends Item
{
    final Grid grid;
    final GridColumnGroup group;
    private int width = 60;
    private boolean resizeable = true, moveable, summary = true;

    public GridColumn(Grid parent, int style)
    {
        this(parent, null, style);
    }

    public GridColumn(GridColumnGroup parent, int style)
    {
        this(parent.grid, parent, style);
    }

    private GridColumn(Grid grid, GridColumnGroup group, int style)
    {
        super(grid, style);
        this.grid = grid;
        this.group = group;
        grid.addColumn(this, group);
        if (group != null) group.columns.add(this);
    }

    protected void checkSubclass() {}

    public void setText(String text)
    {
        super.setText(text);
        grid.changed();
    }

    /**
     * Always true in this stub; in Nebula Grid a column can be hidden with setVisible.
     */
    public int getWidth() { return width; }

    public void setWidth(int width)
    {
        this.width = width;
        grid.changed();
    }

    public boolean isVisible() { return true; }

    public boolean isResizeable() { return resizeable; }
    public void setResizeable(boolean resizeable) { this.resizeable = resizeable; }
    /**
     * The flag is stored in a private field that nothing in this class reads. In Nebula Grid, a
     * moveable column can be dragged to a new place by its header.
     */
    public void setMoveable(boolean moveable) { this.moveable = moveable; }
    /** Whether the column shows when its group is collapsed; groups here never collapse. */
    public void setSummary(boolean summary) { this.summary = summary; }

    /** Fits the width to the widest of the header text and the cell texts. */
    public void pack()
    {
        int index = grid.columns.indexOf(this);
        GC gc = new GC(grid);
        try
        {
            int widest = gc.textExtent(getText()).x;
            for (GridItem item : grid.items)
            {
                String text = item.getText(index);
                if (text != null) widest = Math.max(widest, gc.textExtent(text.replace('\n', ' ')).x);
            }
            setWidth(widest + 12);
        }
        finally
        {
            gc.dispose();
        }
    }

    public void dispose()
    {
        if (isDisposed()) return;
        grid.removeColumn(this);
        if (group != null) group.columns.remove(this);
        super.dispose();
    }
}
