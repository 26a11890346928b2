package com.lanrivia.assist.eclipse.pattern.ui;

import java.text.MessageFormat;

import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Common services for Java element list variable editors.
 */

public abstract class JavaElementListVariableEditor extends BasicListVariableEditor
    implements JavaElementEditor
{
    protected boolean allowReadOnly = false;
    protected String mustBeEditableMessage;
    protected SelectionAccessor accessor;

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
     * Returns the message that is displayed if the member must be
     * editable but is not.
     * @param elementName name of the element selected by the user
     */

    public String getMustBeEditableMessage(String elementName)
    {
        if (mustBeEditableMessage == null) {
            // The default wording uses the list element type's name. For a type named "field" and
            // element "count" it reads: The field "count" cannot be modified.
            return "The " + getListElementType().getName() + " \"" + elementName + "\" cannot be modified.";
        }

        // The custom text is a MessageFormat pattern; {0} is the element name, and a literal
        // apostrophe must be doubled.
        return MessageFormat.format(mustBeEditableMessage, new String[] {elementName});
    } // end getMustBeEditableMessage

    /**
     * Sets the message that is displayed if the member must be editable,
     * but is not. Typically this will contain parts that are substituted
     * like a java.text.MessageFormat. {0} will be replaced with the name of
     * the element selected by the user.
     * @param message message to display if the member must be editable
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
     
    /**
     * Creates and returns a label provider in the display list.
     */
    protected ILabelProvider createLabelProvider() {
        // Labels list entries the way JDT views do, with the default icon and name flags.
        return new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
    } // end createLabelProvider

}
