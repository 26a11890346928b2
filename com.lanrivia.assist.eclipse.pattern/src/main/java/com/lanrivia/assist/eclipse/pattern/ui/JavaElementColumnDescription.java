package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.Type;

import java.text.MessageFormat;

/**
 * Column description for a Java element.
 */

public abstract class JavaElementColumnDescription extends ColumnDescription
{
    protected boolean allowReadOnly = false;
    protected String mustBeEditableMessage;
    protected SelectionAccessor accessor;

    /**
     * Returns the kind of element being edited. Subclasses must
     * override.
     */

    protected abstract Type getElementType();

    /**
     * Returns true if read/only elements can be selected.
     */

    public boolean getAllowReadOnly()
    {
        return allowReadOnly;
    } // end getAllowReadOnly

    /**
     * Sets whether read/only elements can be selected.
     * @param allowed true to allow selection of read/only members
     */

    public void setAllowReadOnly(boolean allowed)
    {
        this.allowReadOnly = allowed;
    } // end setAllowReadOnly

    /**
     * Returns the message that is displayed if the element must be
     * editable but is not.
     * @param elementName name of the element selected by the user
     */

    public String getMustBeEditableMessage(String elementName)
    {
        // The default wording uses the element type's name. For a type named "method" and element
        // "run" it reads: The method "run" cannot be modified.
        if (mustBeEditableMessage == null) {
            return "The " + getElementType().getName() + " \"" + elementName + "\" cannot be modified.";
        }

        // The custom text is a MessageFormat pattern, so a literal apostrophe must be written as
        // two apostrophes.
        return MessageFormat.format(mustBeEditableMessage, new String[] {elementName});
    } // end getMustBeEditableMessage

    /**
     * Sets the message that is displayed if the element must be editable,
     * but is not. Typically this will contain parts that are substituted
     * like a java.text.MessageFormat. {0} will be replaced with the name of
     * the element selected by the user.
     * @param message message to display if the element must be editable
     */

    public void setMustBeEditableMessage(String message)
    {
        this.mustBeEditableMessage = message;
    } // end setMustBeEditableMessage

    /**
     * Returns the accessor used for selecting things in the UI.
     */

    public SelectionAccessor getAccessor()
    {
        return accessor;
    } // end getAccessor

    /**
     * Sets the accessor used for selecting things in the UI.
     * @param accessor accessor to use for selecting things
     */
    public void setAccessor(SelectionAccessor accessor)
    {
        this.accessor = accessor;
    } // end setAccessor
}
