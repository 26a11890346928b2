package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for field access expressions. */
public class FieldAccessExpression extends Expression {

	/* The expression for the object whose field we want to get. */
	protected Expression operand;
	
	/* The name of the field being accessed. */
	protected String fieldName;
	
	/* Standard constructor. */
	public FieldAccessExpression(Expression operand, String fieldName)
	{
		this.operand = operand;
		this.fieldName = fieldName;
	}
	
	/* @see Expression.getReferencedVariableNames(List). */
	public void getReferencedVariableNames(List variableNames)
	{
		// The field name is not a variable, so only the operand contributes names.
		operand.getReferencedVariableNames(variableNames);
	}
	
	/*  @see Expression.evaluate(EvaluationContext). */
	public TypedValue evaluate(EvaluationContext context)
		throws EvaluationException
	{
		TypedValue value = operand.evaluate(context);
		// An operand can yield null, as BasicEvaluationContext does for an unknown variable; this
		// turns it into an evaluation error naming the expression.
		if (value == null) {
			throw new EvaluationException("Cannot access field " + fieldName + " of null value (" + operand.debugString() +").");
		}
		return value.getField(fieldName);
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return operand.debugString() + "." + fieldName;
	}
}
