package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all inequality expressions. */
public class InequalityExpression extends Expression {

	/* The left operand for this inequality expression. */
	protected Expression leftOperand;
	
	/* The right operand for this inequality expression. */
	protected Expression rightOperand;
	
	/* Standard constructor. */
	public InequalityExpression(Expression leftOperand, Expression rightOperand)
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
		// Both operands are always evaluated, left first, even when the first decides nothing.
		TypedValue leftValue = leftOperand.evaluate(context);
		TypedValue rightValue = rightOperand.evaluate(context);
		// This is the exact negation of the equality result, with no type check, so values of
		// different types are compared as they are.
		return new TypedValue(
			TypeManager.BOOLEAN_TYPE,
			leftValue.isEqualTo(rightValue) ? Boolean.FALSE : Boolean.TRUE);
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return leftOperand.debugString() + " != " + rightOperand.debugString();
	}
}
