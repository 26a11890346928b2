package com.lanrivia.assist.eclipse.pattern.script;

import java.util.List;

/* The base class for all conditional expressions. */
public class ConditionalExpression extends Expression {

	/* The condition for the conditional expression. */
	protected Expression condition;
	/** The true expression for the conditional expression. */
	protected Expression trueExpression;
	
	/* The false expression for the conditional expression. */
	protected Expression falseExpression;
	
	/* Standard constructor */
	public ConditionalExpression(Expression condition, Expression trueExpression, Expression falseExpression)
	{
		this.condition = condition;
		this.trueExpression = trueExpression;
		this.falseExpression = falseExpression;
	}
	
	/* @see Expression.getReferencedVariableNames(List). */
	public void getReferencedVariableNames(List variableNames)
	{
		// Names are collected from both branches, even though evaluation only ever uses one.
		condition.getReferencedVariableNames(variableNames);
		trueExpression.getReferencedVariableNames(variableNames);
		falseExpression.getReferencedVariableNames(variableNames);
	}
	
	/*  @see Expression.evaluate(EvaluationContext). */
	public TypedValue evaluate(EvaluationContext context)
		throws EvaluationException
	{
		TypedValue conditionValue = condition.evaluate(context);
		// The condition must be boolean or evaluation throws. Only the chosen branch is evaluated,
		// so errors in the other never surface, and the two branches may yield different types.
		if (getBooleanValue(conditionValue))
		{
			return trueExpression.evaluate(context);
		}
		return falseExpression.evaluate(context);
	}
	
	/* @see Expression.debugString(). */
	protected String debugString()
	{
		return condition.debugString() + " ? " + trueExpression.debugString() + " : " + falseExpression.debugString();
	}
}
