package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all equality expressions. */
public class EqualityExpression extends Expression {

	/* The left operand for this equality expression. */
	protected Expression leftOperand;
	
	/* The right operand for this equality expression. */
	protected Expression rightOperand;
	
	/* Standard constructor. */
	public EqualityExpression(Expression leftOperand, Expression rightOperand)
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
		// Comparison is left to isEqualTo with no type check here, so operands of different types
		// are compared as they are.
		return new TypedValue(
			TypeManager.BOOLEAN_TYPE,
			leftValue.isEqualTo(rightValue) ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return leftOperand.debugString() + " == " + rightOperand.debugString();
	}
}
