package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all conditional and expressions. */
public class ConditionalAndExpression extends Expression {

	/* The left operand for this conditional and expression. */
	protected Expression leftOperand;
	
	/* The right operand for this conditional and expression. */
	protected Expression rightOperand;
	
	/* Standard constructor. */
	public ConditionalAndExpression(Expression leftOperand, Expression rightOperand)
	{
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}
	
	/* @see Expression.getReferencedVariableNames(List). */
	public void getReferencedVariableNames(List variableNames)
	{
		leftOperand.getReferencedVariableNames(variableNames);
		rightOperand.getReferencedVariableNames(variableNames);
	}
	
	/*  @see Expression.evaluate(EvaluationContext). */
	public TypedValue evaluate(EvaluationContext context)
		throws EvaluationException
	{
		// both operands must be boolean for this to result get
		// all the way through the logical and
		TypedValue leftValue = leftOperand.evaluate(context);
		// When the left value is false the right operand is never evaluated and the left value
		// itself is returned. A non-boolean left value throws here.
		if (!getBooleanValue(leftValue))
		{
			return leftValue;
		}
		TypedValue rightValue = rightOperand.evaluate(context);
		// The right value is returned unchanged after the check, so the result is always boolean.
		mustBeBoolean(rightValue);
		return rightValue;
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return leftOperand.debugString() + " && " + rightOperand.debugString();
	}
}
