/*
 * Records that an expression must differ from each value in a list of disallowed expressions on a
 * path. The factory unwraps assignments, casts and parentheses on the checked expression only and
 * leaves the disallowed values as given. toString lists the values in braces.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class NotAnyDecisionPoint extends DecisionPoint
{
	/**
	 * Either the array passed in or a new array copied from the list; getDisallowedValues returns
	 * this same array.
	 */
	private Expression[] disallowedValues;
	
	protected NotAnyDecisionPoint(Expression expression, Expression[] disallowedValues)
	{
		super(expression);
		this.disallowedValues = disallowedValues;
	}
	
	// Copies the list of disallowed values into a typed Expression array.
	protected NotAnyDecisionPoint(Expression expression, ArrayList disallowedValues)
	{
		this(expression, (Expression[])disallowedValues.toArray(new Expression[disallowedValues.size()]));
	}
	
	public static NotAnyDecisionPoint mustNotBeAny(Expression expression, ArrayList disallowedValues)
	{
		if (expression instanceof Assignment)
			return mustNotBeAny(((Assignment)expression).getRightHandSide(), disallowedValues);
		else if (expression instanceof CastExpression)
			return mustNotBeAny(((CastExpression)expression).getExpression(), disallowedValues);
		else if (expression instanceof ParenthesizedExpression)
			return mustNotBeAny(((ParenthesizedExpression)expression).getExpression(), disallowedValues);
		else
			return new NotAnyDecisionPoint(expression, disallowedValues);
	}
	
	public Expression[] getDisallowedValues()
	{
		return disallowedValues;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		buffer.append(getExpression());
		buffer.append("} != {"); //$NON-NLS-1$
		// Separators go only between entries, so values a and b print as {x} != {a, b}, and an
		// empty array prints as {x} != {}.
		for (int i=0; i<disallowedValues.length; i++)
		{
			if (i > 0)
				buffer.append(", "); //$NON-NLS-1$
			buffer.append(disallowedValues[i]);
		}
		buffer.append('}');
		return buffer.toString();
	}

	public void accept(FlowPathVisitor visitor)
	{
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
