/*
 * Static helpers for a Nebula Grid: scroll a cell into view by column and row index, give every
 * cell of one row the same background, widen the last column of a column group until its visible
 * columns reach a minimum total width, and set a tooltip for one cell.
 */
package com.lanrivia.assist.eclipse.junit.editor.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.nebula.widgets.grid.Grid;
import org.eclipse.swt.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.swt.nebula.widgets.grid.GridItem;

public class GridUtilities
{
    public static void showCell( Grid grid, int x, int y )
    {
        grid.showColumn( grid.getColumn( x ) );
        grid.showItem( grid.getItem( y ) );
    }

    public static void setRowColor( Grid grid, int rowIndex, Color color )
    {
        GridItem gridItem = grid.getItem( rowIndex );
        int columnCount = grid.getColumnCount();
        // Backgrounds are set cell by cell, so only the columns that exist when this runs are
        // colored.
        for( int i = 0; i < columnCount; i++ )
        {
            gridItem.setBackground( i, color );
        }
    }

    public static void packGridColumnGroup( GridColumnGroup group, int groupMinSize )
    {
        int currentGroupSize = 0;
        // Only visible columns count toward the group's width, and a group with no columns is left
        // unchanged.
        GridColumn[] gridGroupColumns = group.getColumns();
        for( int j = 0; j < gridGroupColumns.length; j++ )
        {
            if( gridGroupColumns[j].isVisible() )
            {
                currentGroupSize += gridGroupColumns[j].getWidth();
            }
        }
        // Widen the last column so the group reaches its minimum size
        if( (currentGroupSize < groupMinSize) && (gridGroupColumns.length > 0) )
        {
            // The shortfall is added to the last column's current width; for example, visible
            // widths 40 and 30 with a minimum of 100 leave a shortfall of 30, so a last column of
            // 30 becomes 60 and the total reaches 100.
            gridGroupColumns[gridGroupColumns.length - 1].setWidth( groupMinSize - currentGroupSize +
                    gridGroupColumns[gridGroupColumns.length - 1].getWidth() );
        }
    }

    public static void setToolTip( Grid grid, int gridItemIndex, int gridColumnIndex, String toolTip )
    {
	    grid.addOverridingToolTipText(gridItemIndex, gridColumnIndex, toolTip);
    }
}
