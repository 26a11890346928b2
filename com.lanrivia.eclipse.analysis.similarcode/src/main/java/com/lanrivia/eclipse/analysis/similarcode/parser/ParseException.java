package com.lanrivia.eclipse.analysis.similarcode.parser;

/**
 * A source file could not be read or parsed into sequences.
 */
public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}

	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
