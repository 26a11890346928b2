package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A StringColumnDescription is a ColumnDescription for a column that accepts string input.
 * It either uses a combo box or a text box for input.  Combo boxes are used when the
 * list attribute is set.  By default, text boxes are used.
 * <p>
 * The default value of a row is the column's default followed by the row index, unless
 * the default is empty or a list is set, in which case the default is used as is.
 *
 * @see com.lanrivia.assist.eclipse.pattern.script.StringType StringType
 * @see com.lanrivia.assist.eclipse.pattern.script.PatternContext PatternContext
 */
public class StringColumnDescription extends ColumnDescription
{
    /**
     * Defaults to 0. The value is only stored here and is not read by this class.
     */
    protected int style = 0;
    protected String[] list = null;
    protected boolean editable = true;

    /**
     * Returns the style to be used by the entry fields in this column.
     *
     * @return The style.
     */
    public int getStyle() {
        return style;
    }

    /**
     * Sets the style to be used by the entry fields in this column.
     *
     * @param newStyle The new style.
     */
    public void setStyle(int newStyle) {
        style = newStyle;
    }

    /**
     * Returns the list to be used by the entry fields in this column.
     *
     * @return The list (null if none specified).
     */
    public String[] getList()
    {
        return list;
    }

    /**
     * Sets the list to be used by the entry fields in this column.
     *
     * @param newList The new list (null for none specified).
     */
    public void setList(String[] newList)
    {
        list = newList;
    }

    /**
     * Returns whether the entry field should be editable when a list is used.
     *
     * @return Whether the entry field should be editable.
     */
    public boolean getEditable()
    {
        return editable;
    }

    /**
     * Sets whether the entry field should be editable when a list is used.
     *
     * @param newEditable Whether the entry field should be editable.
     */
    public void setEditable(boolean newEditable)
    {
        editable = newEditable;
    }

// Misc

    public com.lanrivia.assist.eclipse.pattern.script.TypedValue parseValue(String string)
    {
        // Any string is accepted unchanged. No validation happens here.
        return new com.lanrivia.assist.eclipse.pattern.script.TypedValue(new com.lanrivia.assist.eclipse.pattern.script.StringType(), string);
    }

    /**
     * Answer the initial value for the value at rowIndex.
     *
     * @return The default value (may be null).
     */
    public com.lanrivia.assist.eclipse.pattern.script.TypedValue getDefaultValue(int rowIndex)
    {
        // A null column default means the row has no default value.
        String string = getDefault();
        if(string == null) {
            return null;
        }
        // An empty default stays empty instead of becoming just the row index.
        if(string.length() == 0) {
            return parseValue("");
        }
        // With a list, the default is used as is so that it can match one of the list items.
        if (list != null) {
            return parseValue(string);
        }
        // Otherwise the row index is appended to keep defaults distinct. For example, default
        // "name" at row 2 gives "name2".
        return parseValue(string + rowIndex);
    }

    /*
     * @see ColumnDescription.createCellEditor(Composite)
     */
    public CellEditor createCellEditor(Composite parent)
    {
        // A list selects a combo editor, and no list selects a free-text editor.
        if (list == null) {
            return new StringCellEditor(parent);
        } else {
            return new StringListCellEditor(parent, list, editable);
        }
    }
}
