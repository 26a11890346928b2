/*
 * Checked exception base that carries a message and an optional wrapped exception; subclasses
 * choose a constructor to supply either or both.
 */
package com.lanrivia.jlib.util;

/**
 * Abstract superclass of JLib-specific exceptions.
 */
public abstract class JLibException extends Exception
{
	public static final Exception NO_SUB_EXCEPTION = null;

	private Exception _subException;
	
	protected JLibException(Exception subException)
	{
		// Takes its message from the wrapped exception, so this constructor needs a non-null
		// argument.
		this(subException.getMessage(), subException);
	}

	protected JLibException(String aMessage)
	{
		this(aMessage, NO_SUB_EXCEPTION);
	}
	protected JLibException(String aMessage, Exception subException)
	{
		super(aMessage);
		_subException = subException;
	}

	public Exception getSubException()
	{
		return _subException;
	}	
}
