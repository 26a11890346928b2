/*
 * Stand-in for the old Nebula Grid widget: a group of adjacent columns under one header (see Grid.java).
 */
package org.eclipse.swt.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Item;

public class GridColumnGroup extends Item
{
    final Grid grid;
    final List<GridColumn> columns = new ArrayList<GridColumn>();

    public GridColumnGroup(Grid parent, int style)
    {
        super(parent, style);
        grid = parent;
        grid.groups.add(this);
        grid.changed();
    }

    protected void checkSubclass() {}

    public GridColumn[] getColumns() { return columns.toArray(new GridColumn[0]); }

    public void setText(String text)
    {
        super.setText(text);
        grid.changed();
    }

    /** Disposes the group with its columns. */
    public void dispose()
    {
        if (isDisposed()) return;
        for (GridColumn column : getColumns()) column.dispose();
        if (!grid.isDisposing()) grid.groups.remove(this);
        grid.changed();
        super.dispose();
    }
}
