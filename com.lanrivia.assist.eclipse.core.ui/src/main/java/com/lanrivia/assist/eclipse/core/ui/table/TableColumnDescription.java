package com.lanrivia.assist.eclipse.core.ui.table;

import java.util.Comparator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * This class describes a specific column within the table.
 */
public abstract class TableColumnDescription {
    
    /**
     * These fields are set once in the constructor and never change afterwards.
     */
    private String    _name;
    private int       _alignment;
    private int       _width;
    private int       _weight;

    /**
     * Create a new table column description using left alignment and a width of 20.
     *
     * @param   name    the name of this column (used as its label in the table header)
     * @param   weight  this is the column's weight (use in the table layout)
     */
    public TableColumnDescription(String name, int weight) {
        // Width defaults to 20 and alignment to SWT.LEFT. TableDescription passes the width to
        // ColumnWeightData as the column's minimum width.
        this(name, weight, 20);
    }

    /**
     * Create a new table column description using left alignment.
     *
     * @param   name    the name of this column (used as its label in the table header)
     * @param   weight  this is the column's weight (use in the table layout)
     * @param   width   this is the column's width (use in the table layout)
     *
     * @see     org.eclipse.swt.SWT#LEFT
     * @see     org.eclipse.swt.SWT#RIGHT
     * @see     org.eclipse.swt.SWT#CENTER
     */
    public TableColumnDescription(String name, int weight, int width) {
        this(name, weight, width, SWT.LEFT);
    }

    /**
     * Create a new table column description using the given alignment.
     *
     * @param   name       the name of this column (used as its label in the table header)
     * @param   weight     this is the column's weight (use in the table layout)
     * @param   width      this is the column's width (use in the table layout)
     * @param   alignment  this is the column's alignment (use in the table)
     *
     * @see     org.eclipse.swt.SWT#LEFT
     * @see     org.eclipse.swt.SWT#RIGHT
     * @see     org.eclipse.swt.SWT#CENTER
     */
    public TableColumnDescription(String name, int weight, int width, int alignment) {
        // The alignment should be an SWT style such as SWT.LEFT, SWT.RIGHT or SWT.CENTER. It is
        // passed unchanged as the TableColumn style.
        _name = name;
        _weight = weight;
        _width = width;
        _alignment = alignment;
    }


    /**
     * @return the column's name (used as its label in the table header)
     */
    public String getName() {
        // The name serves both as the header label and as the cell editor property.
        // TableDescription finds columns by it, so names should be unique within a table.
        return _name;
    }

    /**
     * @return the column's alignment (used in the table)
     *
     * @see     org.eclipse.swt.SWT#LEFT
     * @see     org.eclipse.swt.SWT#RIGHT
     * @see     org.eclipse.swt.SWT#CENTER
     */
    public int getAlignment() {
        return _alignment;
    }

    /**
     * @return the column's width (used in the table layout)
     */
    public int getWidth() {
        return _width;
    }

    /**
     * @return the column's weight (used in the table layout)
     */
    public int getWeight() {
        return _weight;
    }

    /**
     * Return the text to display in the table column
     */
    public abstract String getText(Object rowObject);
    
    /**
     * Return a comparable object. Typically this is just the text
     * but if you have a smarter algorithm for sorting the column
     * then you would provide a different comparable.
     */
    public Comparable getComparable(Object rowObject) {
        // TableSorter calls compareTo on this value, so every row must yield a non-null Comparable
        // for this column.
        return getText(rowObject);
    }

    /**
     * Return a comparator to compare two objects.
     * Return null to use the default algorithm for comparing
     * two Strings (which will be returned if you overrode
     * getText()) or two Comparables if you overrode getComparable().
     */
    public Comparator getComparator() {
        // When this returns null, TableSorter falls back to comparing getComparable values. A
        // non-null comparator receives the row objects themselves.
        return null;
    }

    public Image getImage(Object rowObject) {
        // Returning null makes TableLabelProvider fall back to getImageDescriptor and its image
        // cache.
        return null;
    }

    public Object getEditableValue(Object rowObject) {
        // The cell modifier puts this value into the editor. A later edit is applied only if the
        // new value does not equal it.
        return getText(rowObject);
    }

    public void setValue(Object rowObject, Object newValue) {
        // Override this to edit the underlying model in the table.
        // Default does nothing.
    }

    
    /**
     * Create an image descriptor for this cell. This will be ignored
     * if you overrode getImage() to return an image; the resulting
     * images are cached by the label provider.
     */
    public ImageDescriptor getImageDescriptor(Object rowObject) {
        return null;
    }

    /**
     * Return a cell editor that can edit the contents of this table's column.
     * This editor will be "primed" when edit begins. If this is a text editor,
     * for example, that means that the editor's text will be set with the updated
     * value from this column.
     *
     * This is called when the table description creates its cell editors.
     */
    public CellEditor createCellEditor(Table parent) {
        return null;
    }

    /**
     * Allows the column description to perform processing on the rowObject's contents
     * before the cell editor can edit. This is called from TableDescriptionCellModifier
     * after the editable value has been read.
     */
    public void startEditing(Object rowObject)
    {
    }

}
