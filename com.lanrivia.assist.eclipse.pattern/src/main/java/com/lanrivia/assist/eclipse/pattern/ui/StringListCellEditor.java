package com.lanrivia.assist.eclipse.pattern.ui;

import java.text.MessageFormat;

import com.lanrivia.assist.eclipse.pattern.script.TypeManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The StringListCellEditor is a cell editor that displays a combo box of
 * string items to the user.
 */
public class StringListCellEditor extends CellEditor
{
    String[] items;
    /**
     * An index into items, starting at 0. Reading the value with an empty items array would throw.
     */
    int selection;

    CCombo comboBox;
    private boolean editable = true;

    /**
     * Creates a new combo box cell editor parented under the given control.
     *
     * @param parent  The parent to add the editor to.
     * @param items   The items this editor will display in a strict order.
     * @param editable Whether the combo box text is editable.
     */
    public StringListCellEditor(Composite parent, String[] items, boolean editable)
    {
        super(parent);
        Assert.isNotNull(items);
        this.items = items;
        this.editable = editable;
        comboBox.setEditable(editable);
        this.selection = 0;
        // The CellEditor constructor creates the combo during super(parent), before items is
        // assigned. The combo is therefore filled here, after the assignment.
        populateComboBoxItems();
    }

    /**
     * @see CellEditor#createControl(Composite)
     */
    protected Control createControl(Composite parent)
    {
        comboBox = new CCombo(parent, editable ? SWT.NONE : SWT.READ_ONLY);

        comboBox.setFont(parent.getFont());

        // Key presses are routed to the CellEditor key handling, so Escape and Return act when the
        // key goes down.
        comboBox.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		keyReleaseOccured(e);
        	}
        });

        comboBox.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent event)
            {
                // The value comes from the combo's selected index, not from any text typed into
                // it.
                selection = comboBox.getSelectionIndex();
                Object newValue = doGetValue();
                boolean newValidState = isCorrect(newValue);
                if (newValidState) {
                    doSetValue(newValue);
                } else {
                    // The error message pattern receives the selected item as argument {0}.
                    setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] {
                        items[selection]
                    }));
                }
                // The apply event fires whether or not the value passed isCorrect.
                fireApplyEditorValue();
            }
        });

        comboBox.addTraverseListener(new TraverseListener() {

            public void keyTraversed(TraverseEvent e)
            {
                // Escape and Return must not traverse, for example by closing an enclosing dialog.
                // They are left to the key listener for cancel and apply.
                if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                }
            }
        });
        return comboBox;
    }
 
    /*
     * @see CellEditor#doSetFocus()
     */
    protected void doSetFocus()
    {
        comboBox.setFocus();
    }

    /**
     * The <code>StringListCellEditor</code> implementation of
     * this <code>CellEditor</code> framework method sets the
     * minimum width of the cell to 50.
     */
    public CellEditor.LayoutData getLayoutData()
    {
        CellEditor.LayoutData data = super.getLayoutData();
        data.minimumWidth = 50;
        return data;
    }

    /*
     * @see CellEditor#doGetValue()
     */
    protected Object doGetValue()
    {
        // The value is always one of the items.
        String string = items[selection];
        return new com.lanrivia.assist.eclipse.pattern.script.TypedValue(TypeManager.STRING_TYPE, string);
    }

    /**
     * The <code>StringListCellEditor</code> implementation of
     * this <code>CellEditor</code> framework method selects the
     * item matching the given value, or the first item if none matches.
     *
     * @see com.lanrivia.assist.eclipse.pattern.script.TypedValue
     */
    protected void doSetValue(Object value)
    {
        Assert.isTrue(comboBox != null && (value instanceof com.lanrivia.assist.eclipse.pattern.script.TypedValue));
        selection = 0;
        com.lanrivia.assist.eclipse.pattern.script.TypedValue typedValue = (com.lanrivia.assist.eclipse.pattern.script.TypedValue) value;
        String string = (typedValue == null) ? "" : typedValue.toString(); //$NON-NLS-1$
        
        // With duplicate items, the last match wins. If nothing matches, the first item stays
        // selected.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(string)) {
                 selection = i;
            }
        }
        comboBox.select(selection);
    }

    private void populateComboBoxItems()
    {
        // Does nothing until the combo exists.
        if (comboBox != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                // Each item is inserted at its own index, so the combo keeps the array order.
                comboBox.add(items[i], i);
            }
            setValueValid(true);
            return;
        }
    }
}
