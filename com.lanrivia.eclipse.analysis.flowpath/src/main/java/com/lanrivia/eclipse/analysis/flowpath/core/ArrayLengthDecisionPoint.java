/*
 * Records a condition on an array's length as a boolean decision point, where a stored true means
 * the length must be zero and false means it must be greater than zero. Both factories strip
 * assignments, casts and parentheses before storing the expression, and toString renders the
 * condition from the inherited value.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class ArrayLengthDecisionPoint extends BooleanDecisionPoint
{
	protected ArrayLengthDecisionPoint(Expression expression, boolean value)
	{
		super(expression, value);
	}

	/**
	 * Recurses until the expression is none of the three wrapper kinds, so (int[]) (a = b) reduces
	 * to b before the point is built.
	 */
	public static ArrayLengthDecisionPoint mustBeZero(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustBeZero(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustBeZero(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustBeZero(((ParenthesizedExpression)expression).getExpression());
		else
			return new ArrayLengthDecisionPoint(expression, true);
	}

	public static ArrayLengthDecisionPoint mustBeGreaterThanZero(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustBeGreaterThanZero(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustBeGreaterThanZero(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustBeGreaterThanZero(((ParenthesizedExpression)expression).getExpression());
		else
			return new ArrayLengthDecisionPoint(expression, false);
	}

	public String toString()
	{
		// True prints as length == 0 and false as length > 0, matching the factory that set the
		// value.
		if (getValue())
			return new StringBuffer("{").append(getExpression()).append("}.length == 0").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		else
			return new StringBuffer("{").append(getExpression()).append("}.length > 0").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void accept(FlowPathVisitor visitor)
	{
		// Overriding accept makes the call bind to the ArrayLengthDecisionPoint overload instead
		// of the inherited BooleanDecisionPoint one; the returned flag is ignored because there
		// are no children.
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
