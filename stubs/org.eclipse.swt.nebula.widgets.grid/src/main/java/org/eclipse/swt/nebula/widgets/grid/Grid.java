/*
 * Stand-in for the old Nebula Grid widget (package org.eclipse.swt.nebula.widgets.grid), which no
 * package registry serves. It is a small table drawn on an SWT Canvas: columns, optionally in
 * groups, rows of text with per-cell backgrounds, a row header, cell selection with a focus cell,
 * per-cell tool tips and a cell editor (GridEditor). Only the members the tests editor calls exist.
 */
package org.eclipse.swt.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;

public class Grid extends Canvas
{
    final List<GridColumn> columns = new ArrayList<GridColumn>();
    final List<GridColumnGroup> groups = new ArrayList<GridColumnGroup>();
    final List<GridItem> items = new ArrayList<GridItem>();
    /** Selected cells as Point(column index, item index). */
    private final Set<Point> selection = new LinkedHashSet<Point>();
    private final Map<Point, String> toolTips = new HashMap<Point, String>();
    private Point focusCell;
    private boolean linesVisible, rowHeaderVisible, headerVisible, cellSelectionEnabled;
    private boolean disposing;
    private int rowHeight = -1;
    private GridColumn resizing;
    private int resizeOrigin;

    public Grid(Composite parent, int style)
    {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.MouseDown, this::mouseDown);
        addListener(SWT.MouseMove, this::mouseMove);
        addListener(SWT.MouseUp, e -> resizing = null);
        addListener(SWT.KeyDown, this::keyDown);
        addListener(SWT.Resize, e -> updateScrollBars());
        addListener(SWT.Dispose, e -> disposing = true);
        for (ScrollBar bar : new ScrollBar[] {getHorizontalBar(), getVerticalBar()})
        {
            if (bar != null) bar.addListener(SWT.Selection, e -> redraw());
        }
    }

    public void setLinesVisible(boolean visible) { linesVisible = visible; redraw(); }
    public void setRowHeaderVisible(boolean visible) { rowHeaderVisible = visible; changed(); }
    public void setHeaderVisible(boolean visible) { headerVisible = visible; changed(); }
    /**
     * The flag is stored but never read, so this stub always selects single cells. The Nebula Grid
     * instead selects whole rows unless cell selection is enabled.
     */
    public void setCellSelectionEnabled(boolean enabled) { cellSelectionEnabled = enabled; }

    public void addSelectionListener(SelectionListener listener)
    {
        TypedListener typed = new TypedListener(listener);
        addListener(SWT.Selection, typed);
        addListener(SWT.DefaultSelection, typed);
    }

    public GridColumn getColumn(int index) { return columns.get(index); }
    public int getColumnCount() { return columns.size(); }
    public GridColumn[] getColumns() { return columns.toArray(new GridColumn[0]); }
    public GridColumnGroup[] getColumnGroups() { return groups.toArray(new GridColumnGroup[0]); }
    public GridItem getItem(int index) { return items.get(index); }
    public int getItemCount() { return items.size(); }
    public GridItem[] getItems() { return items.toArray(new GridItem[0]); }

    public void removeAll()
    {
        for (GridItem item : getItems()) item.dispose();
        selection.clear();
        focusCell = null;
    }

    public Point[] getCellSelection() { return selection.toArray(new Point[0]); }

    public void selectCell(Point cell)
    {
        if (isCell(cell.x, cell.y)) selection.add(new Point(cell.x, cell.y));
        redraw();
    }

    public void selectAllCells()
    {
        for (int y = 0; y < items.size(); y++)
            for (int x = 0; x < columns.size(); x++) selection.add(new Point(x, y));
        redraw();
    }

    public void deselectAllCells() { selection.clear(); redraw(); }

    public void setFocusCell(int column, int item)
    {
        focusCell = isCell(column, item) ? new Point(column, item) : null;
        redraw();
    }

    public void showColumn(GridColumn column)
    {
        int index = columns.indexOf(column);
        if (index >= 0) scrollInto(getHorizontalBar(), columnOffset(index), column.getWidth(), getClientArea().width - rowHeaderWidth());
    }

    public void showItem(GridItem item)
    {
        int index = items.indexOf(item);
        if (index >= 0) scrollInto(getVerticalBar(), index * rowHeight(), rowHeight(), getClientArea().height - headerHeight());
    }

    public void addOverridingToolTipText(int item, int column, String text) { toolTips.put(new Point(column, item), text); }

    public void clearOverridingToolTips(int item) { toolTips.keySet().removeIf(p -> p.y == item); }

    public void clearAllOverriddingToolTips() { toolTips.clear(); }

    // ---- bookkeeping used by the column, group and item classes

    void addColumn(GridColumn column, GridColumnGroup group)
    {
        int index = columns.size();
        if (group != null && !group.columns.isEmpty()) index = columns.indexOf(group.columns.get(group.columns.size() - 1)) + 1;
        columns.add(index, column);
        for (GridItem item : items) item.insertColumn(index);
        shiftCells(true, index, 1);
        changed();
    }

    void removeColumn(GridColumn column)
    {
        int index = columns.indexOf(column);
        if (index < 0 || disposing) return;
        columns.remove(index);
        for (GridItem item : items) item.removeColumn(index);
        shiftCells(true, index, -1);
        changed();
    }

    void removeItem(GridItem item)
    {
        int index = items.indexOf(item);
        if (index < 0 || disposing) return;
        items.remove(index);
        shiftCells(false, index, -1);
        changed();
    }

    boolean isDisposing() { return disposing; }

    void changed()
    {
        if (isDisposed()) return;
        updateScrollBars();
        redraw();
    }

    /** Moves the cell references at or after index by delta; with a negative delta the cells at index go. */
    private void shiftCells(boolean column, int index, int delta)
    {
        List<Point> cells = new ArrayList<Point>(selection);
        selection.clear();
        for (Point p : cells)
        {
            Point moved = shift(p, column, index, delta);
            if (moved != null) selection.add(moved);
        }
        Map<Point, String> tips = new HashMap<Point, String>(toolTips);
        toolTips.clear();
        for (Map.Entry<Point, String> entry : tips.entrySet())
        {
            Point moved = shift(entry.getKey(), column, index, delta);
            if (moved != null) toolTips.put(moved, entry.getValue());
        }
        if (focusCell != null) focusCell = shift(focusCell, column, index, delta);
    }

    private static Point shift(Point p, boolean column, int index, int delta)
    {
        int value = column ? p.x : p.y;
        if (value < index) return p;
        if (delta < 0 && value == index) return null;
        return column ? new Point(p.x + delta, p.y) : new Point(p.x, p.y + delta);
    }

    // ---- geometry

    int rowHeight()
    {
        if (rowHeight < 0)
        {
            GC gc = new GC(this);
            try { rowHeight = gc.getFontMetrics().getHeight() + 4; } finally { gc.dispose(); }
        }
        return rowHeight;
    }

    private int headerHeight() { return headerVisible ? rowHeight() * (groups.isEmpty() ? 1 : 2) : 0; }

    private int rowHeaderWidth()
    {
        if (!rowHeaderVisible) return 0;
        GC gc = new GC(this);
        try { return gc.textExtent(String.valueOf(Math.max(1, items.size()))).x + 12; } finally { gc.dispose(); }
    }

    private int columnOffset(int index)
    {
        int x = 0;
        for (int i = 0; i < index; i++) x += columns.get(i).getWidth();
        return x;
    }

    private static int scroll(ScrollBar bar) { return bar == null ? 0 : bar.getSelection(); }

    /** The bounds of a cell in the client area, scrolling included. */
    Rectangle getCellBounds(int column, int item)
    {
        int x = rowHeaderWidth() + columnOffset(column) - scroll(getHorizontalBar());
        int y = headerHeight() + item * rowHeight() - scroll(getVerticalBar());
        return new Rectangle(x, y, columns.get(column).getWidth(), rowHeight());
    }

    private boolean isCell(int column, int item) { return column >= 0 && column < columns.size() && item >= 0 && item < items.size(); }

    private Point cellAt(int x, int y)
    {
        int item = (y - headerHeight() + scroll(getVerticalBar())) / rowHeight();
        if (y < headerHeight() || item >= items.size()) return null;
        int cx = x - rowHeaderWidth() + scroll(getHorizontalBar());
        if (x < rowHeaderWidth()) return new Point(-1, item);
        for (int i = 0, left = 0; i < columns.size(); left += columns.get(i).getWidth(), i++)
        {
            if (cx < left + columns.get(i).getWidth()) return new Point(i, item);
        }
        return null;
    }

    private void updateScrollBars()
    {
        Rectangle area = getClientArea();
        setBar(getHorizontalBar(), rowHeaderWidth() + columnOffset(columns.size()), area.width);
        setBar(getVerticalBar(), headerHeight() + items.size() * rowHeight(), area.height);
    }

    private static void setBar(ScrollBar bar, int total, int visible)
    {
        if (bar == null) return;
        bar.setValues(Math.min(bar.getSelection(), Math.max(0, total - visible)), 0, Math.max(total, 1),
                Math.max(1, Math.min(visible, total)), 10, Math.max(1, visible));
        bar.setEnabled(total > visible);
    }

    private void scrollInto(ScrollBar bar, int start, int size, int visible)
    {
        if (bar == null) return;
        int value = bar.getSelection();
        if (start < value) value = start;
        else if (start + size > value + visible) value = start + size - visible;
        bar.setSelection(value);
        bar.notifyListeners(SWT.Selection, new Event());
    }

    // ---- painting

    private void paint(GC gc)
    {
        Rectangle area = getClientArea();
        Color lines = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        Color headerBackground = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        gc.fillRectangle(area);
        int rowHeight = rowHeight();
        int header = headerHeight();
        int rowHeader = rowHeaderWidth();
        int first = scroll(getVerticalBar()) / rowHeight;
        for (int row = first; row < items.size(); row++)
        {
            GridItem item = items.get(row);
            for (int col = 0; col < columns.size(); col++)
            {
                Rectangle cell = getCellBounds(col, row);
                if (cell.y > area.height) break;
                if (cell.x + cell.width < rowHeader || cell.x > area.width) continue;
                boolean selected = selection.contains(new Point(col, row));
                Color background = selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : item.getBackground(col);
                if (background != null)
                {
                    gc.setBackground(background);
                    gc.fillRectangle(cell);
                }
                gc.setForeground(getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
                gc.setClipping(cell.x, cell.y, cell.width, cell.height);
                String text = item.getText(col);
                gc.drawString(text == null ? "" : text.replace('\n', ' '), cell.x + 3, cell.y + 2, true);
                gc.setClipping((Rectangle) null);
                if (linesVisible)
                {
                    gc.setForeground(lines);
                    gc.drawLine(cell.x + cell.width - 1, cell.y, cell.x + cell.width - 1, cell.y + cell.height - 1);
                    gc.drawLine(cell.x, cell.y + cell.height - 1, cell.x + cell.width - 1, cell.y + cell.height - 1);
                }
                if (focusCell != null && focusCell.x == col && focusCell.y == row && isFocusControl())
                {
                    gc.drawFocus(cell.x, cell.y, cell.width, cell.height);
                }
            }
            if (rowHeader > 0)
            {
                int y = header + row * rowHeight - scroll(getVerticalBar());
                if (y > area.height) break;
                paintHeaderCell(gc, String.valueOf(row + 1), 0, y, rowHeader, rowHeight, headerBackground, lines);
            }
        }
        if (header > 0)
        {
            gc.setBackground(headerBackground);
            gc.fillRectangle(0, 0, area.width, header);
            int groupRow = groups.isEmpty() ? 0 : rowHeight;
            for (int col = 0; col < columns.size(); col++)
            {
                Rectangle cell = getCellBounds(col, 0);
                GridColumn column = columns.get(col);
                int top = column.group == null ? 0 : groupRow;
                paintHeaderCell(gc, column.getText(), cell.x, top, cell.width, header - top, headerBackground, lines);
            }
            for (GridColumnGroup group : groups)
            {
                if (group.columns.isEmpty()) continue;
                int firstColumn = columns.indexOf(group.columns.get(0));
                int width = 0;
                for (GridColumn column : group.columns) width += column.getWidth();
                paintHeaderCell(gc, group.getText(), getCellBounds(firstColumn, 0).x, 0, width, groupRow, headerBackground, lines);
            }
            if (rowHeader > 0) paintHeaderCell(gc, "", 0, 0, rowHeader, header, headerBackground, lines);
        }
    }

    private void paintHeaderCell(GC gc, String text, int x, int y, int width, int height, Color background, Color lines)
    {
        gc.setBackground(background);
        gc.fillRectangle(x, y, width, height);
        gc.setForeground(lines);
        gc.drawRectangle(x, y, width - 1, height - 1);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        gc.setClipping(x, y, width, height);
        gc.drawString(text == null ? "" : text, x + 3, y + (height - rowHeight()) / 2 + 2, true);
        gc.setClipping((Rectangle) null);
    }

    // ---- input

    private GridColumn columnEdgeAt(int x, int y)
    {
        if (y >= headerHeight()) return null;
        for (int col = 0; col < columns.size(); col++)
        {
            Rectangle cell = getCellBounds(col, 0);
            if (Math.abs(cell.x + cell.width - x) <= 3 && columns.get(col).isResizeable()) return columns.get(col);
        }
        return null;
    }

    private void mouseDown(Event e)
    {
        forceFocus();
        resizing = e.button == 1 ? columnEdgeAt(e.x, e.y) : null;
        if (resizing != null)
        {
            resizeOrigin = e.x - resizing.getWidth();
            return;
        }
        Point cell = cellAt(e.x, e.y);
        if (cell == null) return;
        if ((e.stateMask & SWT.MOD1) == 0) selection.clear();
        if (cell.x < 0)
        {
            for (int x = 0; x < columns.size(); x++) selection.add(new Point(x, cell.y));
            cell.x = 0;
        }
        else if ((e.stateMask & SWT.SHIFT) != 0 && focusCell != null)
        {
            for (int x = Math.min(cell.x, focusCell.x); x <= Math.max(cell.x, focusCell.x); x++)
                for (int y = Math.min(cell.y, focusCell.y); y <= Math.max(cell.y, focusCell.y); y++) selection.add(new Point(x, y));
        }
        else if (!selection.remove(cell) || (e.stateMask & SWT.MOD1) == 0)
        {
            selection.add(cell);
        }
        if (columns.isEmpty()) return;
        focusCell = cell;
        redraw();
        fireSelection(cell.y, e.count > 1 ? SWT.DefaultSelection : SWT.Selection);
    }

    private void mouseMove(Event e)
    {
        if (resizing != null)
        {
            resizing.setWidth(Math.max(5, e.x - resizeOrigin));
            return;
        }
        setCursor(columnEdgeAt(e.x, e.y) != null ? getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE) : null);
        Point cell = cellAt(e.x, e.y);
        String tip = cell == null ? null : toolTips.get(cell);
        if (tip == null ? getToolTipText() != null : !tip.equals(getToolTipText())) setToolTipText(tip);
    }

    private void keyDown(Event e)
    {
        if (focusCell == null || items.isEmpty() || columns.isEmpty()) return;
        int x = focusCell.x, y = focusCell.y;
        switch (e.keyCode)
        {
            case SWT.ARROW_LEFT: x = Math.max(0, x - 1); break;
            case SWT.ARROW_RIGHT: x = Math.min(columns.size() - 1, x + 1); break;
            case SWT.ARROW_UP: y = Math.max(0, y - 1); break;
            case SWT.ARROW_DOWN: y = Math.min(items.size() - 1, y + 1); break;
            case SWT.CR: fireSelection(y, SWT.DefaultSelection); return;
            default: return;
        }
        selection.clear();
        focusCell = new Point(x, y);
        selection.add(focusCell);
        showColumn(columns.get(x));
        showItem(items.get(y));
        fireSelection(y, SWT.Selection);
    }

    private void fireSelection(int item, int type)
    {
        Event event = new Event();
        event.item = items.get(item);
        notifyListeners(type, event);
    }

    public void dispose()
    {
        disposing = true;
        super.dispose();
    }
}
