package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cell editor that accepts either a Java type chosen from the
 * type dialog or a primitive or standard type name from a combo box...
 */
public class TypeOrPrimitiveCellEditor extends TypeCellEditor {
	
	private String[] items;
	private String text;
	private boolean allowVoid = true;

	/**
	 * The combo box listing primitives and standard types.
	 */
	private CCombo comboBox;

	/**
	 * Default items array
	 */
	private static String[] DEFAULT_ITEMS = new String[] {
		"Object",
		"String",
		"int",
		"boolean",
		"byte",
		"char",
		"short",
		"long",
		"float",
		"double",
	};
	/**
	 * populateComboBoxItems adds this after the configured items when void is allowed, so it is
	 * then the last entry.
	 */
	private static String VOID_ITEM = "void";

/**
 * Creates a new cell editor with a combo containing the
 * Java primitive types and standard types and no validator.
 *
 * @param parent the parent control
 */
public TypeOrPrimitiveCellEditor(Composite parent) {
	this(parent, DEFAULT_ITEMS, true);
}

/**
 * Creates a new cell editor with a combo containing the
 * Java primitive types and standard types and no validator.
 *
 * @param parent the parent control
 * @param canBeVoid <code>true</code> if "void" is a type,
 * <code>false</code> otherwise.
 */
public TypeOrPrimitiveCellEditor(Composite parent, boolean canBeVoid) {
	this(parent, DEFAULT_ITEMS, canBeVoid);
}

/**
 * Creates a new cell editor with a combo containing the given
 * items and no validator.
 *
 * @param parent the parent control
 * @param items the items in the combo
 * @param canBeVoid <code>true</code> if "void" is a type,
 * <code>false</code> otherwise.
 */
public TypeOrPrimitiveCellEditor(Composite parent, String[] items, boolean canBeVoid) {
	super(parent);
	allowVoid = canBeVoid;
	// Runs after allowVoid is set, because populateComboBoxItems reads it to decide on the void
	// entry.
	setItems(items);
}

/**
 * Returns the list of choices for the combo box
 *
 * @return the list of choices for the combo box
 */
public String[] getItems() {
	return this.items;
}

/**
 * Sets the list of choices for the combo box
 *
 * @param items the list of choices for the combo box
 */
public void setItems(String[] items) {
	// Null arrays are rejected; the combo is refilled only if it already exists.
	Assert.isNotNull(items);
	this.items = items;
	populateComboBoxItems();
}

/**
 * @see org.eclipse.jface.viewers.DialogCellEditor#createContents
 */
protected Control createContents(Composite cell) {
	comboBox = new CCombo(cell, SWT.NONE);
	comboBox.setFont(cell.getFont());
	comboBox.addKeyListener(new KeyAdapter() {

		// hook key pressed
		public void keyPressed(KeyEvent e) {
			// Keys are handled on press rather than release, despite the method name.
			keyReleaseOccured(e);
		}
	});

	comboBox.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Picking an entry commits it straight away.
			applyEditorValueAndDeactivate();
		}
	});
	comboBox.addTraverseListener(new TraverseListener() {
		public void keyTraversed(TraverseEvent e) {
			// Cancelling the Escape and Return traversal keeps them from moving focus or closing
			// the dialog; the key goes to the combo instead.
			if (e.detail == SWT.TRAVERSE_ESCAPE
				|| e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		}
	});

	comboBox.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			TypeOrPrimitiveCellEditor.this.focusLost();
		}
	});
	return comboBox;
}

/* (non-Javadoc)
 * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
 */
protected void doSetFocus() {
	comboBox.setFocus();
}

/* (non-Javadoc)
 * @see org.eclipse.jface.viewers.CellEditor#getLayoutData()
 */
public CellEditor.LayoutData getLayoutData() {
	CellEditor.LayoutData layoutData = super.getLayoutData();
	// Before the combo exists, or once it is disposed, a fixed 60 is used.
	if ((comboBox == null) || comboBox.isDisposed())
		layoutData.minimumWidth = 60;
	else { // make the comboBox wide enough to fit its items
		GC gc = new GC(comboBox);
		// About ten average characters plus 10 of padding: an average width of 7 gives 80.
		layoutData.minimumWidth = (gc.getFontMetrics().getAverageCharWidth() * 10) + 10; // padding 10
		gc.dispose();
	}
	return layoutData;
}

/**
 * Updates the list choices for the combo box for the current control.
 */
private void populateComboBoxItems() {
	// Skipped until the combo exists; items are added back in order after removeAll.
	if (comboBox != null && items != null) {
		comboBox.removeAll();
		for (int i = 0; i < items.length; i++)
			comboBox.add(items[i], i);

		if (allowVoid) {
			comboBox.add(VOID_ITEM, items.length);
		}

		// Refilling the items marks the current value valid.
		setValueValid(true);
	}
}

/**
 * Applies the currently selected value and deactiavates the cell editor
 */
final void applyEditorValueAndDeactivate() {

	text = comboBox.getText();
	// The value carries the combo text as a String, not an IType.
	TypedValue newValue = new TypedValue(TypeManager.TYPE_TYPE, text);

	// newValue was just created, so this branch always runs.
	if (newValue != null) {
		boolean newValidState = isCorrect(newValue);
		if (newValidState) {
			doSetValue(newValue);
		} else {
			// try to insert the current value into the error message.
			setErrorMessage(
				MessageFormat.format(getErrorMessage(),
					new Object[] { newValue.toString() }));
		}
		// Listeners hear of the apply even when the value failed isCorrect; the editor is
		// deactivated either way.
		fireApplyEditorValue();
	}
	deactivate();
}

/**
 * Called when the combo box loses focus; does nothing here.
 */
protected void focusLost() {
}

/**
 * Handles a key release event by firing the <code>fireCancelEditor</code>
 * if the user pressed the ESC key, and applying the value on TAB.
 *
 * @param keyEvent the key release event.
 */
protected void keyReleaseOccured(KeyEvent keyEvent) {
	// Escape cancels and Tab commits; other keys are left to the combo.
	if (keyEvent.character == '\u001b') { // Escape character	
		fireCancelEditor();
	} else if (keyEvent.character == '\t') { // tab key
		applyEditorValueAndDeactivate();
	}
}

/**
 * @see CellEditor#updateContents
 */
protected void updateContents(Object value) {
	// Nothing to update before the combo is created.
	if (comboBox == null)
		return;

	String text = "";
	// A null value shows as empty text.
	if (value != null)
		text = value.toString();
	comboBox.setText(text);
}

}
