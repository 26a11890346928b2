package com.lanrivia.assist.eclipse.pattern.ui;

/**
 * Common definitions for editing Java elements.
 */

public interface JavaElementEditor extends VariableEditor
{
    /**
     * Returns true if read/only members can be selected.
     */

    public boolean getAllowReadOnly();

    /**
     * Sets whether read/only members can be selected.
     * @param allowed true to allow selection of read/only members
     */

    public void setAllowReadOnly(boolean allowed);

    /**
     * Returns the message that is displayed if the member must be
     * editable but is not.
     * @param elementName name of the element selected by the user
     */

    public String getMustBeEditableMessage(String elementName);

    /**
     * Sets the message that is displayed if the member must be editable,
     * but is not. Typically this will contain parts that are substituted
     * like a java.text.MessageFormat. {0} will be replaced with the name of
     * the element selected by the user.
     * @param message message to display if the member must be editable
     */

    public void setMustBeEditableMessage(String message);
}
