package com.lanrivia.assist.eclipse.core.ui.table;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * ICellModifier for handling modifications to the cell.
 * 
 */
public class TableDescriptionCellModifier implements ICellModifier
{
    private TableDescription tableDescription;

    public TableDescriptionCellModifier(TableDescription tableDescription)
    {
        super();
        this.tableDescription = tableDescription;
        // Registering here wires this modifier into the description, so initializeTable will
        // install it together with the cell editors.
        tableDescription.setCellModifier(this);
    }

    /**
     * Answer true for all modifications.
     */
    public boolean canModify(Object element, String property)
    {
        // Every cell is reported modifiable. Columns that return a null editor still cannot be
        // edited.
        return true;
    }

    /**
     * Returns the value for the property.
     */
    public Object getValue(Object element, String property)
    {
        TableColumnDescription column = getColumn(property);
        if (column == null)
        {
            // An unknown property yields null rather than an exception.
            return null;
        }
        Object rowObject = getRowObject(element);

        Object value = column.getEditableValue(rowObject);

        // Ask the column description if it wants to do any
        // other operations on the contents of this column
        // before this value in the cell editor becomes primed
        // for editing.
        //
        column.startEditing(rowObject);

        return value;
    }

    /**
     * Sets the new value on the row object if it has changed.
     */
    public void modify(Object element, String property, Object value)
    {
        TableColumnDescription column = getColumn(property);
        if (column == null)
        {
            return;
        }

        // The cell editor may push an open editor's content into the
        // table whether or not there has been any user modification.
        if (hasChanged(element, property, value))
        {
            // Update the underlying model's value ONLY if it's changed
            Object item = getRowObject(element);

            column.setValue(item, value);

            // Refresh just the modified item.
            tableDescription.getTableViewer().refresh(item);
        }
    }

    public TableColumnDescription getColumn(String property)
    {
        return tableDescription.getTableColumnDescription(property);
    }

    protected boolean hasChanged(Object element, String property, Object newValue)
    {
        Object originalValue = getValue(element, property);

        // A null original value counts as changed only if the new value is not null.
        return originalValue == null ? newValue != null : !(originalValue.equals(newValue));
    }

    protected Object getRowObject(Object element)
    {
        if (element instanceof TableItem)
        {
            // The viewer may pass a TableItem instead of the row element. The row element is the
            // item's data.
            return ((TableItem) element).getData();
        }
        return element;
    }

}
