package com.lanrivia.assist.eclipse.pattern.script;

/** A class of exceptions thrown during the evaluation of an expression.  */
public class EvaluationException extends Exception {
	
	/* Standard constructor. */
	public EvaluationException()
	{
		super();
	}
	
	/* Standard constructor. */
	public EvaluationException(String reason)
	{
		// The reason becomes the exception message, which callers build to name the offending
		// field, type or value.
		super(reason);
	}
}
