/*
 * Checked exception whose message describes input that could not be parsed.
 */
package com.lanrivia.assist.eclipse.pattern.util;

public class ParseException extends Exception
{

	public ParseException(String message)
	{	
		super(message);
	}

}
