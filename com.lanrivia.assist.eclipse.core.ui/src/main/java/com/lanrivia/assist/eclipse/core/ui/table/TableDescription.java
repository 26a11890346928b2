package com.lanrivia.assist.eclipse.core.ui.table;

import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class provides support for displaying data
 * in a table as well as providing sorting capabilities.
 */
public class TableDescription {
    private TableColumnDescription[]  _columnDescriptions;
    TableColumnDescription[]  _columnSortDescriptions;
    private boolean                   _ascending = true;
    private ICellModifier             _cellModifier;
    private TableViewer tableViewer;
    private boolean autoResize;

    {
        // Auto resize is on by default. setAutoResize must be called before initializeTable to
        // have any effect.
        autoResize = true;
    }

    /**
     * This is the key for storing the sort order 
     */
    private static final String COLUMN_SORT_ORDER = "_ORDER"; 

    /**
     * Construct a TableDescription with the given column information.
     * This form assumes that the given column descriptions can also be used
     * to sort the columns.
     */
    public TableDescription(TableColumnDescription[] columnDescriptions) {
        // The same array serves for display and for sorting, so the primary column is skipped in
        // the tie-break pass.
        this(columnDescriptions, columnDescriptions);
    }

    /**
     * Construct a TableDescription with the given column information.
     * This form allows you to specify a different set of columns that are used to sort
     * this table's content. If this is a two-column table, for example, and the user
     * is sorting by the value of the first column, you could use the value of the second
     * column to sub-sort any elements that have the same value in the first column.
     */
    public TableDescription(TableColumnDescription[] columnDescriptions, 
                            TableColumnDescription[] columnSortDescriptions) {
        _columnDescriptions     = columnDescriptions;
        _columnSortDescriptions = columnSortDescriptions;
    }


    public void setCellModifier(ICellModifier customModifier)
    {
        _cellModifier = customModifier;
    }

    public ICellModifier getCellModifier()
    {
        return _cellModifier;
    }

    /**
     * @return true if the table's content is sorted in ascending order;
     *         false if it is in descending order
     */
    public boolean isAscending() {
        return _ascending;
    }

    /**
     * Set whether the table's content should be sorted in ascending order (true)
     * or descending order (false).
     */
    public void setAscending(boolean ascending) {
        _ascending = ascending;
    }



    private void setColumns(Table table) {
        // The cast needs the table's layout to be a TableLayout. initializeTable sets one just
        // before calling this method.
        TableLayout tableLayout = (TableLayout)table.getLayout();
        for (int j = 0; j < _columnDescriptions.length; j++) {
            TableColumnDescription  tcd   = _columnDescriptions[j];
            // Column data and TableColumn are added with the same index j, so layout slot j
            // matches column j. The width here is the minimum width, and the weight shares out the
            // extra space.
            ColumnWeightData        cwd   = new ColumnWeightData(tcd.getWeight(), tcd.getWidth(), true);
            tableLayout.addColumnData(cwd);
            TableColumn             col   = new TableColumn(table, tcd.getAlignment(), j);
            col.setText(tcd.getName());
        }
    }

    private void setSorting(final TableViewer tableViewer) {
        // At least one sort description is required. The initial sort uses the first one, in the
        // direction given by isAscending.
        TableColumnDescription  firstDescription = _columnSortDescriptions[0];
        TableSorter             sorter           = new TableSorter(_ascending, firstDescription, _columnSortDescriptions);

        tableViewer.setSorter(sorter);

        Table              table   = tableViewer.getTable();
        TableColumn[]      columns = table.getColumns();
        for (int j = 0; j < _columnDescriptions.length; j++) {
            final TableColumnDescription  td      = _columnDescriptions[j];
            // This relies on the table columns lining up index for index with _columnDescriptions,
            // which setColumns guarantees.
            final TableColumn             column  = columns[j];

            // Each column starts at TRUE, so the first click on any column flips it to descending.
            // Each column keeps its own toggle, so returning to a column continues that column's
            // sequence.
            column.setData(COLUMN_SORT_ORDER, Boolean.TRUE); // handles state

            columns[j].addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    Boolean order = (Boolean)column.getData(COLUMN_SORT_ORDER);

                    order = new Boolean( !order.booleanValue() );

                    column.setData(COLUMN_SORT_ORDER, order);

                    // The clicked column becomes the primary key. The sort descriptions supply the
                    // ascending tie-breaks, and the clicked column is skipped only if it is the
                    // same object there.
                    ViewerSorter  newSorter = new TableSorter(order.booleanValue(), td, _columnSortDescriptions);
                    tableViewer.setSorter(newSorter);
                }
            } );
        }
    }

    /**
     * Initialize the table viewer with the given GridData object...
     * Call this to initialize a table, then call resetColumns(...) to
     * change the table's columns.
     */
    public void initializeTable(TableViewer tableViewer, GridData layoutData)
    {
        // The viewer is kept so that resetColumns and the cell modifier can reach it later. Call
        // this method before either of them is used.
        this.tableViewer = tableViewer;

        // initialize the table
        Table table = tableViewer.getTable();

        table.setHeaderVisible(true);

        // Auto resizing can be disabled, e.g. for tables with a combo box in a table cell, since the table
        // is significantly larger after adding the combo box.

        table.setLayout(autoResize ? (Layout) new AutoResizeTableLayout(table) : (Layout) new TableLayout());

        table.setLayoutData(layoutData);

        tableViewer.setLabelProvider(new TableLabelProvider(this));

        // This order matters. Columns must exist before setSorting reads table.getColumns(), and
        // before setCellEditors builds one editor per column.
        setColumns(table);

        setSorting(tableViewer);

        setCellEditors(tableViewer);
    }

    /**
     * Initialize the table with a reasonable GridData. If you need to customize this value,
     * then call initializeTable(TableViewer,GridData) instead.
     */
    public void initializeTable(TableViewer tableViewer) 
    {
        // initialize the table
        initializeTable(tableViewer, createLayoutData());
    }

    /**
     * Disposes any columns in the table and then re-creates them using the given
     * column descriptions. This assumes that the table was dropped onto the
     * dialog as a "<custom>" widget. Like this:<br>
     * <blockquote>
     *   <code>
     *     TableViewer viewer = new TableViewer(table, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);<br>
     *     TableDescription description = new TableDescription(VICE_VMListEntryTableDescription.getDescriptions());<br>
     *     description.initializeTable(viewer, new GridData());<br>
     *   </code>
     * </blockquote>
     * where the 3 lines above are inside the dialog's createDialogArea(...) routine.
     */
    public void resetColumns(TableColumnDescription[] columnDescriptions) {
        // This form reuses the default layout data from createLayoutData rather than any GridData
        // passed earlier.
        resetColumns(columnDescriptions, columnDescriptions);
    }

    /**
     * Disposes any columns in the table and then re-creates them using the given
     * column descriptions. This assumes that the table was dropped onto the
     * dialog as a "<custom>" widget. Like this:<br>
     * <blockquote>
     *   <code>
     *     TableViewer viewer = new TableViewer(table, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);<br>
     *     TableDescription description = new TableDescription(VICE_VMListEntryTableDescription.getDescriptions());<br>
     *     description.initializeTable(viewer, new GridData());<br>
     *   </code>
     * </blockquote>
     * where the 3 lines above are inside the dialog's createDialogArea(...) routine.
     */
    public void resetColumns(TableColumnDescription[] columnDescriptions, 
                             TableColumnDescription[] columnSortDescriptions) 
    {
        _columnDescriptions     = columnDescriptions;
        _columnSortDescriptions = columnSortDescriptions;

        // remove all the current table columns
        Table table = tableViewer.getTable();
        // Columns are disposed from the last index down, so the remaining indices stay valid while
        // disposing.
        for (int j = table.getColumnCount()-1; 0 <= j; j--) {
            TableColumn column = table.getColumn(j);
            column.dispose();
        }

        // re-create the columns using the given descriptions
        initializeTable(tableViewer);
    }

    /**
     * Disposes any columns in the table and then re-creates them using the given
     * column descriptions. This assumes that the table was dropped onto the
     * dialog as a "<custom>" widget. Like this:<br>
     * <blockquote>
     *   <code>
     *     TableViewer viewer = new TableViewer(table, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);<br>
     *     TableDescription description = new TableDescription(VICE_VMListEntryTableDescription.getDescriptions());<br>
     *     description.initializeTable(viewer, new GridData());<br>
     *   </code>
     * </blockquote>
     * where the 3 lines above are inside the dialog's createDialogArea(...) routine.
     */
    public void resetColumns(TableColumnDescription[] columnDescriptions, 
                             TableColumnDescription[] columnSortDescriptions,
                             GridData gd) 
    {
        _columnDescriptions     = columnDescriptions;
        _columnSortDescriptions = columnSortDescriptions;

        // Remove the current table columns
        Table table = tableViewer.getTable();
        for (int j = table.getColumnCount()-1; 0 <= j; j--) {
            TableColumn column = table.getColumn(j);
            column.dispose();
        }

        // re-create the columns using the given descriptions
        initializeTable(tableViewer, gd);
    }

    /**
     * @param columnName name of column to find the description for
     *
     * @return the TableColumnDescription represented by the column name. If none,
     *         we return null.
     */
    public TableColumnDescription getTableColumnDescription(String columnName) {
        // The first description whose name matches is returned. A null columnName is not allowed.
        for (int j = 0; j < _columnDescriptions.length; ++j) {
            if ( columnName.equals(_columnDescriptions[j].getName()) ) {
                return _columnDescriptions[j];
            }
        }

        return null;
    }

    public int getTableColumnDescriptionCount() {
        return _columnDescriptions.length;
    }

    public TableColumnDescription getTableColumnDescription(int i) {
        // The index must lie in 0 to getTableColumnDescriptionCount() minus 1. No bounds check is
        // done beyond the array's own.
        return _columnDescriptions[i];
    }


    public static GridData createLayoutData() {
        GridData gridData = new GridData();
        gridData.horizontalAlignment    = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment      = GridData.FILL;
        gridData.grabExcessVerticalSpace   = true;
        return gridData;
    }


    /**
     * Make the columns editable if a cell modifier has been set.
     */
    private void setCellEditors(TableViewer tableViewer)
    {
        // Without a cell modifier the table stays read only. Because TableDescriptionCellModifier
        // registers itself in its constructor, it must be created before initializeTable.
        if (null == _cellModifier) {
            return;
        }

        tableViewer.setCellModifier(_cellModifier);
        tableViewer.setCellEditors(createCellEditors(tableViewer.getTable()));
        // Column property names are the column names. The cell modifier maps a property back to
        // its column through getTableColumnDescription(String).
        tableViewer.setColumnProperties(createColumnPropertyNames());
    }

    private CellEditor[] createCellEditors(Table parent)
    {
        int              columnCount = _columnDescriptions.length;
        CellEditor[] result      = new CellEditor[columnCount];

        for (int j = 0; j < columnCount; j++)
            result[j] = _columnDescriptions[j].createCellEditor(parent);

        return result;
    }

    private String[] createColumnPropertyNames()
    {
        int        columnCount = _columnDescriptions.length;
        String[] result      = new String[columnCount];

        for (int j = 0; j < columnCount; j++)
            result[j] = _columnDescriptions[j].getName();

        return result;
    }

    /**
     * @return Returns the tableViewer.
     */
    public TableViewer getTableViewer()
    {
        return tableViewer;
    }

    /**
     * @return Returns the autoResize flag. The flag is true by default.
     */
    public boolean isAutoResize()
    {
        return autoResize;
    }

    /**
     * Set the flag indicating to resize to the table to fill all of the available space. Note that for some table editors (like a combo
     * editor in a table cell), we don't want the auto resizing since the table is significantly larger after adding the combo box. The
     * method has to be called before initializing the table. The default is true, so the method has to be called in order to
     * disable the auto resize.
     * 
     * @param autoResize the autoResize to set
     */
    public void setAutoResize(boolean autoResize)
    {
        this.autoResize = autoResize;
    }

}
