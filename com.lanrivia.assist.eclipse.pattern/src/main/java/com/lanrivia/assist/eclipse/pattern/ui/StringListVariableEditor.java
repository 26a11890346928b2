package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A StringListVariableEditor is an editor that allows a component to
 * determine a set of string values.
 * <p>
 * Depending on its style, values entered by the user are validated as plain strings,
 * identifiers or qualified identifiers. Values already in the list are rejected.
 *
 * @see BasicListVariableEditor
 */
public class StringListVariableEditor extends BasicListVariableEditor
{
    /**
     * Style 1 checks each value as an identifier and style 2 as a dotted name. Any other style
     * only checks for duplicates.
     */
    protected int style = 0;

    /**
     * Returns a list of the initial values to populate the list of this editor.
     * <p>
     * Note that if no initial values were set, a default list is returned.
     *
     * @return The initial values.
     */
    public Object[] getInitialValues()
    {
        // With no initial strings set, the shared default list from BasicListVariableEditor is
        // returned.
        if(this.initialValueStrings == null) {
            return BasicListVariableEditor.DEFAULT_INITIAL_VALUE_STRINGS;
        }
        return this.initialValueStrings;
    }

    /**
     * Returns the style being used by this variable. This can either be
     * PLAIN, IDENTIFIER, or QUALIFIED_IDENTIFIER.
     *
     * @return The current style.
     */
    public int getStyle()
    {
        return style;
    }

    /**
     * Sets the style used by this variable. This can either be
     * PLAIN, IDENTIFIER, or QUALIFIED_IDENTIFIER.
     *
     * @param newStyle The new style.
     */
    public void setStyle(int newStyle)
    {
        style = newStyle;
    }

    public com.lanrivia.assist.eclipse.pattern.script.Type getListElementType()
    {
        return com.lanrivia.assist.eclipse.pattern.script.TypeManager.STRING_TYPE;
    }

// List initialization and editing

    /**
     * Requests the user to enter one or more comma-separated string values, then adds them to the list.
     * <p>
     * We override the method here in order to validate user input.
     */
    protected void addButtonSelected()
    {
        InputPrompter prompter = new InputPrompter(this.getShell(), "Enter a value", "Enter a comma-separated list of the values to be added to the list", null, "") {
            protected Text textField;

            protected void buttonPressed(int buttonId)
            {
                // Button id 0 is OK. Only OK is validated, and invalid input keeps the prompt open
                // behind a warning. If no text field was found, OK proceeds unchecked.
                if(buttonId == 0 && this.textField != null) {
                    String text = this.textField.getText();
                    String result = this.validateText(text);
                    if(result == null) {
                        super.buttonPressed(buttonId);
                    }
                    else {
                        MessageDialog dialog = new MessageDialog(this.getShell(), "Warning",  null, result, MessageDialog.WARNING, new String[] {"OK"}, 0);
                        dialog.open();
                    }
                }
                else {
                    super.buttonPressed(buttonId);
                }
            }

            protected Control createDialogArea(Composite parent)
            {
                Control dialogArea = super.createDialogArea(parent);
                // The text field is located by a depth-first search for the first Text under the
                // dialog area.
                this.textField = this.findTextField(parent);
                return dialogArea;
            }

            protected Text findTextField(Composite parent)
            {
                Control[] children = parent.getChildren();
                for(int i = 0; i < children.length; i++) {
                    if(children[i] instanceof Text) {
                        return (Text)children[i];
                    }
                    else if(children[i] instanceof Composite) {
                        Text text = this.findTextField((Composite)children[i]);
                        if(text != null) {
                            return text;
                        }
                    }
                }

                // Null if the subtree holds no Text.
                return null;
            }

            protected String validateText(String text)
            {
                // This is the same split used when adding values, so exactly the values that were
                // validated are the ones added.
                String[] values = com.lanrivia.eclipse.analysis.utilities.StringUtilities.splitString(text, ",", true);
                for(int i = 0; i < values.length; i++) {
                    String result = this.validateSingleValue(values[i]);
                    // Checking stops at the first invalid value, and only its message is shown.
                    if(result != null) {
                        return result;
                    }
                }

                return null;
            }

            protected String validateSingleValue(String text)
            {
                // An identifier must be non-empty, start with a Java identifier start character,
                // and continue with identifier part characters only.
                if(StringListVariableEditor.this.getStyle() == StringVariableEditor.IDENTIFIER_STYLE) {
                    int length = text.length();
                    if(length == 0) {
                        return new StringBuffer().append("The identifier \"").append(text).append("\" is not valid: identifiers cannot be empty.").toString();
                    }

                    if(!Character.isJavaIdentifierStart(text.charAt(0))) {
                        return new StringBuffer().append("The identifier \"").append(text).append("\" is not valid: identifiers cannot begin with the character '").append(text.charAt(0)).append("'.").toString();
                    }

                    for(int i = 1; i < length; i++) {
                        if(!Character.isJavaIdentifierPart(text.charAt(i))) {
                            return new StringBuffer().append("The identifier \"").append(text).append("\" is not valid: identifiers cannot contain the character '").append(text.charAt(i)).append("'.").toString();
                        }
                    }
                }
                else if(StringListVariableEditor.this.getStyle() == StringVariableEditor.NAME_STYLE) {
                    // Each dot-separated part must be a valid identifier.
                    String[] parts = com.lanrivia.eclipse.analysis.utilities.StringUtilities.splitString(text, ".", false);
                    for(int i = 0; i < parts.length; i++) {
                        int length = parts[i].length();
                        if(length == 0) {
                            // An empty part is reported by its position: first means a leading
                            // dot, last means a trailing dot, and anything else means doubled
                            // dots, as in "a..b".
                            if(i == 0) {
                                return new StringBuffer().append("The name \"").append(text).append("\" is not valid: identifiers cannot begin with the character '.'.").toString();
                            }

                            if(i == (parts.length - 1)) {
                                return new StringBuffer().append("The name \"").append(text).append("\" is not valid: identifiers cannot end with the character '.'.").toString();
                            }

                            return new StringBuffer().append("The name \"").append(text).append("\" is not valid: names cannot contain consecutive periods.").toString();
                        }

                        if(!Character.isJavaIdentifierStart(parts[i].charAt(0))) {
                            return new StringBuffer().append("The identifier \"").append(parts[i]).append("\" is not valid: identifiers cannot begin with the character '").append(parts[i].charAt(0)).append("'.").toString();
                        }

                        for(int j = 1; j < length; j++) {
                            if(!Character.isJavaIdentifierPart(parts[i].charAt(j))) {
                                return new StringBuffer().append("The identifier \"").append(parts[i]).append("\" is not valid: identifiers cannot contain the character '").append(parts[i].charAt(j)).append("'.").toString();
                            }
                        }
                    }
                }

                // The duplicate check applies to every style, but only against elements already in
                // the list, not against other values in the same input.
                if(StringListVariableEditor.this.getContentProvider().containsElement(text)) {
                    return new StringBuffer().append("The string \"").append(text).append("\" is already in the list.").toString();
                }

                return null;
            }
        };

        // 0 is the OK return code. Cancel adds nothing.
        if(prompter.open() == 0) {
            String value = prompter.getValue();
            String[] values = com.lanrivia.eclipse.analysis.utilities.StringUtilities.splitString(value, ",", true);
            for(int i = 0; i < values.length; i++) {
                this.getContentProvider().addElement(values[i]);
            }
            // The viewer is refreshed once after all additions, and a single edited event is fired
            // for the whole batch.
            this.listViewer.refresh();
            this.fireEditedEvent();
        }
    }
}
