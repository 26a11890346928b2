package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all additive expressions. */
public class AdditiveExpression extends Expression {
	
	/* The left operand for this additive expression. */
	protected Expression leftOperand;
	
	/* The right operand for this additive expression. */
	protected Expression rightOperand;
	
	/* Standard constructor. */
	public AdditiveExpression(Expression leftOperand, Expression rightOperand)
	{
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}
	

	/*  @see Expression.getReferencedVariableNames(List). */
	public void getReferencedVariableNames(List variableNames)
	{
		leftOperand.getReferencedVariableNames(variableNames);
		rightOperand.getReferencedVariableNames(variableNames);
	}

	/* @see Expression.evaluate(EvaluationContext). */
	public TypedValue evaluate(EvaluationContext context)
		throws EvaluationException
	{
		// Both operands are always evaluated, left first, before either type is checked.
		TypedValue leftValue = leftOperand.evaluate(context);
		TypedValue rightValue = rightOperand.evaluate(context);
		// Integer arithmetic applies only when both values are integers; any other pair is joined
		// as a string. The int sum wraps on overflow, so Integer.MAX_VALUE + 1 gives
		// Integer.MIN_VALUE.
		if (leftValue.getType() == TypeManager.INTEGER_TYPE && rightValue.getType() == TypeManager.INTEGER_TYPE) {
			return new TypedValue(
				TypeManager.INTEGER_TYPE,
				new Integer(((Integer) leftValue.getValue()).intValue() +
					((Integer) rightValue.getValue()).intValue())); }
		else {
			return new TypedValue(
				TypeManager.STRING_TYPE,
				leftValue.toString() + rightValue.toString()); }
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return leftOperand.debugString() + " + " + rightOperand.debugString();
	}
}
