/*
 * Holds a condition that a path needs to evaluate to a fixed true or false. Two factories unwrap
 * assignments, casts and parentheses down to the inner expression before creating the point.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class BooleanDecisionPoint extends DecisionPoint
{
	/**
	 * True when the path needs the expression to be true; subclasses give it their own meaning,
	 * and FlowPath adds it into the balance factor as +1 or -1.
	 */
	private boolean value;

	protected BooleanDecisionPoint(Expression expression, boolean value)
	{
		super(expression);
		this.value = value;
	}

	public static BooleanDecisionPoint mustBeTrue(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustBeTrue(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustBeTrue(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustBeTrue(((ParenthesizedExpression)expression).getExpression());
		else
			return new BooleanDecisionPoint(expression, true);
	}

	public static BooleanDecisionPoint mustBeFalse(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustBeFalse(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustBeFalse(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustBeFalse(((ParenthesizedExpression)expression).getExpression());
		else
			return new BooleanDecisionPoint(expression, false);
	}

	public boolean getValue()
	{
		return value;
	}

	public String toString()
	{
		// Prints as {x} == true or {x} == false.
		return new StringBuffer("{").append(getExpression()).append("} == ").append(value).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void accept(FlowPathVisitor visitor)
	{
		// The result of visit is ignored since a decision point has no children to walk.
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
