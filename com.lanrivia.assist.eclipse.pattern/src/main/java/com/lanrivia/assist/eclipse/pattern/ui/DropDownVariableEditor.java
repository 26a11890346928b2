/*
 * Provides a form editor for one pattern variable: a label, an SWT combo box of choices and a
 * filler label, laid out in three grid columns. The choices come from a fixed string array or,
 * when a list editor is attached, from that editor's string values. The class registers as an edit
 * listener on the list editor and rebuilds the combo items whenever that editor reports an edit.
 * The combo text is the variable's value: it is checked by style and type, converted through the
 * value type, and saved to or restored from metadata under the variable name. createControls must
 * run before the metadata, enable and edit-event methods, which use the combo without a null
 * check.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditEvent;
import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DropDownVariableEditor extends AbstractVariableEditor implements EditListener {

protected Type valueType;
protected BasicListVariableEditor listEditor;
protected String[] valueList;
protected String tooltip;
protected String initialValue;
/**
 * Compared with the identifier and name styles of StringVariableEditor in validate; any other
 * value only requires non-empty text when the variable is required.
 */
protected int style = 0x0000;
/**
 * When false, the combo is created read-only and validate skips every check.
 */
protected boolean editable;

protected Label textLabel;
protected Combo comboBox;

public DropDownVariableEditor() {
	super();
}
/**
 * @return com.lanrivia.assist.eclipse.pattern.script.Type
 */
public Type getValueType() {
    return valueType;
}
/**
 * @param newValueType com.lanrivia.assist.eclipse.pattern.script.Type
 */
public void setValueType(Type newValueType) {
    this.valueType = newValueType;
}
/**
 * @return com.lanrivia.assist.eclipse.pattern.ui.BasicListVariableEditor
 */
public BasicListVariableEditor getListEditor() {
    return listEditor;
}
/**
 * @param newListEditor com.lanrivia.assist.eclipse.pattern.ui.BasicListVariableEditor
 */
public void setListEditor(BasicListVariableEditor newListEditor) {
    // Unregistering from the previous list editor first means a replaced editor no longer drives
    // this editor's choices.
    if (listEditor != null)
        listEditor.removeEditListener(this);
    this.listEditor = newListEditor;
    if (listEditor != null)
        listEditor.addEditListener(this);
}
/**
 * @return java.lang.String[]
 */
public String[] getValueList() {
    return this.valueList;
}
/**
 * @param choices java.lang.String[]
 */
public void setValueList(String[] choices) {
    this.valueList = choices;
}
/**
 * @return java.lang.String
 */
public String getTooltip() {
    return tooltip;
}
/**
 * @param newTooltip java.lang.String
 */
public void setTooltip(String newTooltip) {
    tooltip = newTooltip;
}
/**
 * @return boolean
 */
public boolean isRequired() {

    // An unset required flag counts as not required.
    if (required == null)
        return false;
    return required.getValue();
}
/**
 * @return java.lang.String
 */
public String getInitialValue() {
    return this.initialValue;
}
/**
 * @param initial java.lang.String
 */
public void setInitialValue(String initial) {
    this.initialValue = initial;
}
/**
 * @return int
 */
public int getStyle() {
    return style;
}
/**
 * @param newStyle int
 */
public void setStyle(int newStyle) {
    this.style = newStyle;
}
/**
 * @return boolean
 */
public boolean getEditable() {
    return editable;
}
/**
 * @param newEditable boolean
 */
public void setEditable(boolean newEditable) {
    editable = newEditable;
}
public String getValue() {
    // Before createControls or after releaseControls there is no widget, so the configured initial
    // value is reported instead.
    if (comboBox == null) return initialValue;
    return comboBox.getText();
}
public TypedValue getTypedValue() {

    // The combo text is parsed by the value type, so valueType must be set before this is called.
    return new TypedValue(valueType, valueType.valueFromString(getValue()));
}
public void saveToMetadata(MetadataBlock metadata) {

    String cbValue = comboBox.getText();

    // Empty text is skipped, so no entry is written for this variable.
    if (cbValue != null && cbValue.length() > 0)
        metadata.put(getVariableName(), cbValue);
}
public void restoreFromMetadata(MetadataBlock metadata) {

    String metadataValue =  metadata.get(getVariableName());
    // A missing key leaves the current combo text, such as the initial value, unchanged.
    if (metadataValue != null)
        comboBox.setText(metadataValue);
}
/**
 * @param enabled boolean
 */
public void setEnabled(boolean enabled) {
	// Passing true cannot enable the widgets while shouldBeEnabled returns false.
	enabled = enabled && shouldBeEnabled();

	if (textLabel != null)
		textLabel.setEnabled(enabled);

	comboBox.setEnabled(enabled);
}
public void setFocus() {
    if (comboBox != null)
        comboBox.setFocus();
}
public ValidationResult validate() {
    
    // Only editable combos are checked; a read-only combo, or no combo at all, is always valid.
    if (comboBox != null && getEditable()) {
        String value = comboBox.getText();
        int length = value.length();

        if (valueType == TypeManager.STRING_TYPE) {
            // style 1: a single Java identifier
            if (getStyle() == StringVariableEditor.IDENTIFIER_STYLE) {
                // For example, "2x" fails on its first character '2', "a-b" fails on '-', and ""
                // is valid unless the variable is required.
                if (length == 0) {
                    return  isRequired() ?
			            ValidationResult.error("Identifiers cannot be empty.") :
			            ValidationResult.valid();
                }
                else if (!Character.isJavaIdentifierStart(value.charAt(0)))
                    return ValidationResult.error("Identifiers cannot begin with the character '" + value.charAt(0) + "'.");
                else {
                    for (int i=1; i<length; i++)
                        if (!Character.isJavaIdentifierPart(value.charAt(i)))
                            return ValidationResult.error("Identifiers cannot contain the character '" + value.charAt(i) +"'.");
                }
            }
            // style 2: a dot-separated qualified identifier
            else if (getStyle() == StringVariableEditor.NAME_STYLE) {
                // Each dot-separated component gets the same identifier check, so "java.util"
                // passes while "java.2d" fails on '2'; a component of length zero returned by the
                // split is reported as empty.
                if (!isRequired() && length == 0)
                    return ValidationResult.valid();

				String[] components = StringUtilities.splitString(value, ".", false);
				for (int i=0; i<components.length; i++) {
					length = components[i].length();
					if (length == 0) {
						return ValidationResult.error("Identifiers cannot be empty.");
					}
					else if (!Character.isJavaIdentifierStart(components[i].charAt(0)))
						return ValidationResult.error("Identifiers cannot begin with the character '" + components[i].charAt(0) + "'.");
					else {
						for (int j=1; j<length; j++)
							if (!Character.isJavaIdentifierPart(components[i].charAt(j)))
								return ValidationResult.error("Identifiers cannot contain the character '" + components[i].charAt(j) +"'.");
					}
				}
            }
            else {
                // Other string styles accept any text and only reject empty text when required.
                if (isRequired() && length == 0) {
                    return ValidationResult.error(getMissingValueMessage());
                }
            }
       }
       else {
			// Non-string types get only the required check here.
			if (isRequired() && length == 0) {
				return ValidationResult.error(getMissingValueMessage());
			}
		}
    }

    return ValidationResult.valid();
}
/**
 * @return int
 */
public int preferedColumnCount() {
    // Matches the three widgets added by createControls: label, combo and filler.
    return 3;
}
/**
 * @param parent org.eclipse.swt.widgets.Composite
 * @param columns int
 */
public void createControls(Composite parent, int columns) {

	setShell(parent.getShell());

	String label = getLabel();
	String initial = getInitialValue();

	textLabel = new Label(parent, SWT.NONE);
	if (label != null)
		textLabel.setText(label);
	textLabel.setLayoutData(new GridData());

	// The editable flag is read only here, so changing it later does not alter an existing combo.
	comboBox = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER | (editable ? SWT.NONE : SWT.READ_ONLY));
	comboBox.setToolTipText(getTooltip());
	GridData data = new GridData(GridData.FILL_HORIZONTAL);
	comboBox.setLayoutData(data);

	// An attached list editor overrides any fixed choices; without one, valueList must be non-null
	// for the loop below.
	if (listEditor != null) {
		valueList = listEditor.getStringValues();
	}
	for (int i=0; i<valueList.length; i++) {
		comboBox.add(valueList[i]);
	}
	if (initial != null)
		comboBox.setText(initial);

	// Every text change, whether typed or selected, is passed on to this editor's own listeners.
	comboBox.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			fireEditedEvent();
		}
	});

	// Occupies the third grid column so the following editor starts on a new row.
	Label filler = new Label(parent, SWT.NONE);
	filler.setLayoutData(new GridData());

	setEnabled(shouldBeEnabled());

    update();
}
public void releaseControls() {
	super.releaseControls();

	// After this, getValue falls back to the initial value and setFocus does nothing.
	textLabel = null;
	comboBox = null;
    
}
/**
 * @param event com.lanrivia.assist.eclipse.pattern.event.EditEvent
 */
public void edited(EditEvent event)
{
	// Only edits from the attached list editor rebuild the items; the current text is saved before
	// removeAll and restored afterwards, so a typed "foo" survives even if the new list lacks it.
	if (event.getVariableEditor() == listEditor) {
		valueList = listEditor.getStringValues() ;
		String current = comboBox.getText();
		comboBox.removeAll();
		for (int i=0; i<valueList.length; i++) {
			comboBox.add(valueList[i]);
		}
		comboBox.setText(current);
	}
}
/**
 * @param value com.lanrivia.assist.eclipse.pattern.script.TypedValue
 */
protected void setValue(TypedValue value)
{
	// Values that are not strings are ignored and leave the combo text unchanged.
	Object objValue = value.getValue();
	if (objValue instanceof String)
		comboBox.setText((String)objValue);
}
}
