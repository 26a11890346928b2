package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.Type;

import java.text.MessageFormat;

/**
 * An abstract base class for variable editors that deal with java elements. "Java elements" are
 * code elements represented by class IJavaElement.
 * <p>
 * This class is intended to be subclassed by clients.
 */
public abstract class JavaElementVariableEditor extends AbstractVariableEditor
    implements JavaElementEditor
{
    /**
     * Off by default, so read-only files and binaries are rejected unless a client opts in through
     * setAllowReadOnly.
     */
    protected boolean allowReadOnly = false;
    /**
     * Null means the built-in message is used. Otherwise this is a MessageFormat pattern whose {0}
     * is replaced by the element name.
     */
    protected String  mustBeEditableMessage;

    /**
     * Get the type of variable for this editor. This must be specified by subclasses.
     * 
     * @return the variable type.
     */
    public abstract Type getVariableType();

    /**
     * Return true if this editor is to allow the user to choose read-only files and/or binaries,
     * false otherwise. The default value is false.
     * 
     * @return true to allow read only elements, false if read only elements should not be allowed.
     * 
     */
    public boolean getAllowReadOnly() {
        return allowReadOnly;
    }

    /**
     * Set to true to allow read-only elements to be edited, false to prevent this value from
     * editing read only elements. (Default false).
     * 
     * @param allowed
     *            true to allow read-only elements.
     */
    public void setAllowReadOnly(boolean allowed) {
        allowReadOnly = allowed;
    }

    /**
     * Get the text of the message that is displayed to the users if they choose an element that can
     * not be edited. The default message includes the type of the element (e.g. class, method,
     * field) and the name of the element, e.g:
     * <ul>
     * <li><code>The class "Foo" cannot be modified.</code></li>
     * <li><code>The method "<code>bar(Baz)</code>" cannot be modified.</code></li>
     * </ul>
     * The variable name may be embedded in the message by enclosing an index of 0 in curly braces
     * (e.g., ''{0}''). Single quotes may be used to escape single curly braces (e.g., ''a'' would
     * result in a single quote preceding the name of the variable).
     * 
     * @param name
     *            the name of the variable.
     * @return The message that is to be displayed to the user.
     * 
     * @see #setMustBeEditableMessage
     */
    public String getMustBeEditableMessage(String name) {
        // With no custom pattern the text is built by plain concatenation, so quotes or braces in
        // the name need no escaping. For a type named "class" and the name Foo this gives: The
        // class "Foo" cannot be modified.
        if (mustBeEditableMessage == null) {
            return new StringBuffer("The ").append(getVariableType().getName()).append(
                " \"").append(name).append("\" cannot be modified.").toString();
        } else
            return MessageFormat.format(mustBeEditableMessage, new String[] { name });
    }

    /**
     * Set the text of the message that is displayed to the users if they choose an element that can
     * not be edited. The default message includes the type of the element (e.g. class, method,
     * field) and the name of the element, e.g:
     * <ul>
     * <li><code>The class "Foo" cannot be modified.</code></li>
     * <li><code>The method "<code>bar(Baz)</code>" cannot be modified.</code></li>
     * </ul>
     * The variable name may be embedded in the message by enclosing an index of 0 in curly braces
     * (e.g., ''{0}''). Single quotes may be used to escape single curly braces (e.g., ''a'' would
     * result in a single quote preceding the name of the variable).
     * 
     * @param message
     *            the message that is to be displayed to the user if they choose a read-only
     *            element.
     * 
     * @see #getMustBeEditableMessage
     */
    public void setMustBeEditableMessage(String message) {
        mustBeEditableMessage = message;
    }
}
