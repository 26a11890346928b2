/*
 * Stand-in for the old Nebula Grid widget: a row of Grid with a text and a background per column
 * (see Grid.java).
 */
package org.eclipse.swt.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Item;

public class GridItem extends Item
{
    private final Grid grid;
    private final List<String> texts = new ArrayList<String>();
    private final List<Color> backgrounds = new ArrayList<Color>();

    public GridItem(Grid parent, int style)
    {
        super(parent, style);
        grid = parent;
        grid.items.add(this);
        grid.changed();
    }

    protected void checkSubclass() {}

    /** The text of the first column. */
    public String getText() { return getText(0); }

    public String getText(int column) { return column < texts.size() && texts.get(column) != null ? texts.get(column) : ""; }

    public void setText(int column, String text)
    {
        set(texts, column, text);
        grid.redraw();
    }

    /**
     * This stub gives null for a column without its own color. Nebula's public getBackground(int)
     * falls back to the row's background and then the grid's.
     */
    Color getBackground(int column) { return column < backgrounds.size() ? backgrounds.get(column) : null; }

    public void setBackground(int column, Color color)
    {
        set(backgrounds, column, color);
        grid.redraw();
    }

    private static <T> void set(List<T> list, int index, T value)
    {
        while (list.size() <= index) list.add(null);
        list.set(index, value);
    }

    void insertColumn(int index)
    {
        if (index < texts.size()) texts.add(index, null);
        if (index < backgrounds.size()) backgrounds.add(index, null);
    }

    void removeColumn(int index)
    {
        if (index < texts.size()) texts.remove(index);
        if (index < backgrounds.size()) backgrounds.remove(index);
    }

    public void dispose()
    {
        if (isDisposed()) return;
        grid.removeItem(this);
        super.dispose();
    }
}
