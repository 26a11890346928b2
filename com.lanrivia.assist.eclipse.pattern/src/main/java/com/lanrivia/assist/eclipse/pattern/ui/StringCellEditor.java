package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.TypeManager;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The <CODE>StringCellEditor</CODE> is a cell editor that handles a string value.
 * <p>
 * This class is a TextCellEditor specialization which returns
 * com.lanrivia.assist.eclipse.pattern.script.TypedValue instances instead of just simple Strings.
 */
public class StringCellEditor extends TextCellEditor
{

    /**
     * Creates a new cell editor with a text widget parented by
     * the given composite.
     *
     * @param parent The parent of the cell editor's control.
     */
    public StringCellEditor(Composite parent)
    {
        super(parent);
    }

    /*
     * @see CellEditor.doGetValue()
     */
    protected Object doGetValue()
    {
        // The plain text is wrapped as a STRING_TYPE TypedValue, which is what callers of this
        // editor expect.
        String string = (String) super.doGetValue();
        return new com.lanrivia.assist.eclipse.pattern.script.TypedValue(TypeManager.STRING_TYPE, string);
    }

    /*
     * @see CellEditor.doSetValue
     */
    protected void doSetValue(Object value)
    {
        // The value must be a TypedValue or null, otherwise the cast throws. Null shows an empty
        // field, and anything else shows its toString().
        com.lanrivia.assist.eclipse.pattern.script.TypedValue typedValue = (com.lanrivia.assist.eclipse.pattern.script.TypedValue) value;
        String string = (typedValue == null) ? "" : typedValue.toString(); //$NON-NLS-1$
        super.doSetValue(string);
    }
}
