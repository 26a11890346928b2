package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all expressions. */
public abstract class Expression {

	/* Answer a list of variable names referenced in this expression.  */
	public abstract void getReferencedVariableNames(List variableNames);

	/* Evaluate this expression in the given evaluation context.  */
	public abstract TypedValue evaluate(EvaluationContext context)
		throws EvaluationException;
	
	/* Throw an evaluation exception if the given value's type is not boolean. */
	protected void mustBeBoolean(TypedValue value)
		throws EvaluationException
	{
		Type type = value.getType();
		// Types are compared by identity, so only the shared TypeManager.BOOLEAN_TYPE instance
		// passes.
		if (type != TypeManager.BOOLEAN_TYPE) {
			throw new EvaluationException(
				"Invalid type of value: expected boolean, found " + type.getName()); }
	}	
	
	/* Answer the Java boolean value corresponding to the given value. */
	protected boolean getBooleanValue(TypedValue value)
		throws EvaluationException
	{
		// Throws for a non-boolean value before the cast below is reached.
		mustBeBoolean(value);
		return ((Boolean) value.getValue()).booleanValue();
	}
	
	/*
	 * Answer a string that can be used for debugging purposes
	 * to display the receiver.
	 */
	protected abstract String debugString();
}
