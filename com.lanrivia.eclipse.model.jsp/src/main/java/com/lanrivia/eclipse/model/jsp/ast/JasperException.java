package com.lanrivia.eclipse.model.jsp.ast;

/**
 * Raised when a JSP page cannot be read or is not well formed, and allowed to a visitor's callbacks.
 */
public class JasperException extends Exception
{
    private static final long serialVersionUID = 1L;

    public JasperException(String message)
    {
        super(message);
    }

    public JasperException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
