package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all literal expressions. */
public class LiteralExpression extends Expression {

	/* The value that is returned by this expression. */
	protected TypedValue value;
	
	/* Standard constructor. */
	public LiteralExpression(TypedValue value)
	{
		// The value is held as given; a literal never reads the context and references no
		// variables.
		this.value = value;
	}
	
	/* @see Expression.getReferencedVariableNames(List). */
	public void getReferencedVariableNames(List variableNames)
	{
	}
	
	/*  @see Expression.evaluate(EvaluationContext). */
	public TypedValue evaluate(EvaluationContext context)
		throws EvaluationException
	{
		// The same TypedValue instance is returned on every evaluation.
		return this.value;
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return value.toString();
	}
}
