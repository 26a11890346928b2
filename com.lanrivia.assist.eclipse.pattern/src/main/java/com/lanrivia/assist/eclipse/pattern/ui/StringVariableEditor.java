package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This is the editor for metadata variables of type string.  It has some
 * configuration properties such as line count (for one line or more lines)
 * and a style property.
 */
public class StringVariableEditor extends AbstractVariableEditor {

	/**
	 * Tooltip text for the field; it is applied in createControls, so setting it afterwards has no
	 * effect on existing controls.
	 */
	protected String tooltip;
	protected int lineCount;
	protected String initialValue;
	/**
	 * Read through getStyle() by validation and the verify listener; any value other than the two
	 * named styles behaves like ANY_STYLE.
	 */
	protected int style = ANY_STYLE;

	protected Label textLabel;
	/**
	 * Null until createControls runs and again after releaseControls; getValue, validate and
	 * setFocus allow for that.
	 */
	protected Text textField;

	/** Any style of string is OK here. */
	public static final int ANY_STYLE = 0;

	/** Only Java identifiers are acceptable strings here. */
	public static final int IDENTIFIER_STYLE = 1;

	/** Only Java qualified names (of identifiers) are acceptable strings here. */
	public static final int NAME_STYLE = 2;

public String getTooltip() {
	return tooltip;
}

public boolean isRequired() {
	// A missing required setting counts as not required.
	if (required == null) {
		return false;
	} else {
		return required.getValue();
	}
}

public void setTooltip(String text) {
	tooltip = text;
}

public int getLineCount() {
	return lineCount;
}

public void setLineCount(int count) {
	lineCount = count;
}

public String getInitialValue() {
	return initialValue;
}

public void setInitialValue(String value) {
	initialValue = value;
}

public int getStyle() {
	return style;
}

public void setStyle(int newStyle) {
	style = newStyle;
}

public String getValue() {
	// Before controls exist, or after they are released, the configured initial value is returned.
	if (textField == null) {
		return initialValue;
	} else {
		return textField.getText();
	}
}

public TypedValue getTypedValue() {
	return new TypedValue(TypeManager.STRING_TYPE, getValue());
}

public void saveToMetadata(MetadataBlock metadata) {
	// Needs the controls to exist; the text is stored under the variable name.
	metadata.put(getVariableName(), textField.getText());
}


public void restoreFromMetadata(MetadataBlock metadata) {
	String value = metadata.get(getVariableName());
	// A key absent from the metadata leaves the current text unchanged.
	if (value != null) {
		textField.setText(value);
	}
}

public void setEnabled(boolean enabled) {
	// The caller's flag can only narrow what shouldBeEnabled allows, never widen it.
	boolean beEnabled = enabled && shouldBeEnabled();
	if (textLabel != null) {
		textLabel.setEnabled(beEnabled);
	}
	textField.setEnabled(beEnabled);
}

public void setFocus() {
	if (textField != null) {
		textField.setFocus();
	}
}

public ValidationResult validate() {
	
	// If there is no content then this is acceptable: other components are
	// responsible for notifying the user about a null value...
	if (textField == null) {
		return ValidationResult.valid();
	}
	String input = textField.getText();
	int inputLength = input.length();
	if (getStyle() == IDENTIFIER_STYLE) {
		
		// An empty identifier is an error only when the variable is required.
		if (inputLength == 0) {
			if (isRequired()) {
				return ValidationResult.error("Identifiers cannot be empty.");
			} else {
				return ValidationResult.valid();
			}
		}
		
		// At least the first character must be a starting identifier symbol...
		char firstCharacter = input.charAt(0);
		if (!Character.isJavaIdentifierStart(firstCharacter)) {
			return ValidationResult.error("Identifiers cannot begin with the character '" + firstCharacter + "'.");
		}
		// The remaining characters must all be valid for identifiers ...
		for (int i = 1; i < inputLength; i++) {
			char character = input.charAt(i);
			if (!Character.isJavaIdentifierPart(character)) {
				return ValidationResult.error("Identifiers cannot contain the character '" + character + "'.");
			}
		}
	} else if (getStyle() == NAME_STYLE) {
		// Empty input passes only when not required; a required empty name goes on to the split.
		if (!isRequired() && inputLength == 0) {
			return ValidationResult.valid();
		}
		// Each segment between dots is checked as a full identifier; inputLength is reused for
		// each segment's length.
		String[] identifiers = StringUtilities.splitString(input, ".", false);
		for (int i = 0; i < identifiers.length; i++) {
			inputLength = identifiers[i].length();
			if (inputLength == 0) {
				return ValidationResult.error("Identifiers cannot be empty.");
			}
			
			// At least the first character must be a starting identifier symbol...
			char firstCharacter = identifiers[i].charAt(0);
			if (!Character.isJavaIdentifierStart(firstCharacter)) {
				return ValidationResult.error("Identifiers cannot begin with the character '" + firstCharacter + "'.");
			}
			// The remaining characters must all be valid for identifiers ...
			for (int j = 1; j < inputLength; j++) {
				char character = identifiers[i].charAt(j);
				if (!Character.isJavaIdentifierPart(character)) {
					return ValidationResult.error("Identifiers cannot contain the character '" + character + "'.");
				}
			}
		}
	} else {
		// Any other style only checks presence, and only when required.
		if (isRequired() && inputLength == 0) {
			return ValidationResult.error(getMissingValueMessage());
		}
	}
	
	return ValidationResult.valid();
}

public int preferedColumnCount() {
	// The single-line layout uses three columns: label, text field and filler.
	return (lineCount == 1) ? 3 : 1;
	
}

public void createControls(Composite parent, int style) {

	// Save the shell where the controls are created for later use ...
	setShell(parent.getShell());
	
	// First see what gets looked up or computed or stored up top ...
	String variableLabel = getLabel();
	String variableInitialValue = getInitialValue();
	
	// Now create the controls (and layouts) for this variable editor ...
	if (lineCount == 1) {
		textLabel = new Label(parent, SWT.NULL);
		if (variableLabel != null) {
			textLabel.setText(variableLabel);
		}
		textLabel.setLayoutData(new GridData());	// No need to stretch the label
		textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		textField.setLayoutData(data);
		
		// Filler for the third column ...
		Label filler = new Label(parent, SWT.NULL);
		filler.setLayoutData(new GridData());
		
	} else {
		textLabel = new Label(parent, SWT.NULL);
		if (variableLabel != null) {
			textLabel.setText(variableLabel);
		}
		GridData data;
		// This is the createControls parameter, not the field read by getStyle(); 1 keeps label
		// and field in one column, anything else spans three.
		if (style == SINGLE_COLUMN_LAYOUT) {
			data = new GridData(GridData.FILL_HORIZONTAL);
		} else {
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			data.horizontalSpan = 3;
		}
		textLabel.setLayoutData(data);
		textField = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		if (style == SINGLE_COLUMN_LAYOUT) {
			data = new GridData(GridData.FILL_HORIZONTAL);
		} else {
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			data.horizontalSpan = 3;
		}
		// Height grows with the line count: 5 lines give a hint of 70.
		data.heightHint = lineCount * 14;
		textField.setLayoutData(data);
	}
	
	// Now set the initial and other default values ...
	if (variableInitialValue != null) {
		// Set before the listeners are added, so the initial value is not filtered by the verify
		// listener and fires no edited event.
		textField.setText(variableInitialValue);		
	}

	// Now add a tooltip and possibly a verify listener ...
	textField.setToolTipText(getTooltip());
	if (getStyle() != ANY_STYLE) {
		textField.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				String oldText = textField.getText();
				String newText;
				// Rebuild the text as it would read after the edit: event.start to event.end is
				// replaced by event.text, e.g. "ab" with start 1, end 1 and text "x" gives "axb".
				if (event.start == oldText.length()) {
					newText = oldText + event.text;
				} else {
					newText = oldText.substring(0,event.start) + event.text + oldText.substring(event.end);
				}
				if (getStyle() == IDENTIFIER_STYLE) {
					// Setting doit to false rejects the typed or pasted text and leaves the field
					// as it was.
					event.doit = isPartialIdentifier(newText);
				} else if (getStyle() == NAME_STYLE) {
					event.doit = isPartialQualifiedName(newText);
				} else {
					event.doit = true;
				}
			}
		});
	}

	// Now add a modify listener so that validation occurs ...
	textField.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent event) {
			fireEditedEvent();
		}
	});
	
	// Make sure that the enabled state is set properly ...
	setEnabled(shouldBeEnabled());

	// Forcibly update the field now ...
	update();
}

public void releaseControls() {
	
	// Forward the release controls implementation to our superclass ...
	super.releaseControls();
	
	// Forget about the widgets we used to keep track of ...
	textLabel = null;
	// With the widgets gone, getValue falls back to the initial value and validate passes.
	textField = null;
}

protected void setValue(TypedValue typedValue) {
	
	// Make sure this is a string and update our text if it is ...
	Object value = typedValue.getValue();
	// Non-string values are ignored; the text field must already exist.
	if (value instanceof String) {
		textField.setText((String)value);
	}
}

	
}
