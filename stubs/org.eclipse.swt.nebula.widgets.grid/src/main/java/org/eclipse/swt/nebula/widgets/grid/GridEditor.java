/*
 * Stand-in for the old Nebula Grid widget: keeps a control over one cell of a Grid (see Grid.java).
 */
package org.eclipse.swt.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class GridEditor
{
    public int horizontalAlignment = SWT.CENTER;
    public int verticalAlignment = SWT.CENTER;
    public boolean grabHorizontal, grabVertical;
    public int minimumWidth, minimumHeight;

    private final Grid grid;
    private Control editor;
    private GridItem item;
    private int column = -1;

    public GridEditor(Grid grid)
    {
        this.grid = grid;
        // Only grid resizes and scrollbar moves lay the editor out again here. Nebula's GridEditor
        // also follows column resizes and moves, so in this stub setWidth on a column leaves the
        // editor where it was.
        Listener relayout = e -> layout();
        grid.addListener(SWT.Resize, relayout);
        if (grid.getHorizontalBar() != null) grid.getHorizontalBar().addListener(SWT.Selection, relayout);
        if (grid.getVerticalBar() != null) grid.getVerticalBar().addListener(SWT.Selection, relayout);
    }

    public Control getEditor() { return editor; }

    public void setItem(GridItem item)
    {
        this.item = item;
        layout();
    }

    public void setColumn(int column)
    {
        this.column = column;
        layout();
    }

    public void setEditor(Control editor, GridItem item, int column)
    {
        this.item = item;
        this.column = column;
        this.editor = editor;
        layout();
        if (editor != null && !editor.isDisposed()) editor.setVisible(true);
    }

    /** Puts the editor over its cell, sized and aligned as the public fields say. */
    public void layout()
    {
        if (editor == null || editor.isDisposed() || item == null || item.isDisposed() || grid.isDisposed()) return;
        int row = grid.items.indexOf(item);
        if (row < 0 || column < 0 || column >= grid.getColumnCount()) return;
        Rectangle cell = grid.getCellBounds(column, row);
        int width = grabHorizontal ? Math.max(cell.width, minimumWidth) : minimumWidth;
        int height = grabVertical ? Math.max(cell.height, minimumHeight) : minimumHeight;
        int x = cell.x + offset(horizontalAlignment, SWT.LEFT, SWT.RIGHT, cell.width - width);
        int y = cell.y + offset(verticalAlignment, SWT.TOP, SWT.BOTTOM, cell.height - height);
        editor.setBounds(x, y, width, height);
    }

    private static int offset(int alignment, int start, int end, int room)
    {
        return alignment == start ? 0 : alignment == end ? room : room / 2;
    }
}
