/*
 * Models whether a collection is empty as a boolean decision point, where a stored true means
 * empty. The factories strip assignments, casts and parentheses first, and the condition is
 * rendered in an iterator-style hasNext() form.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

/**
 * Boolean decision point on a collection's emptiness. Its toString prints the negated stored value as the
 * result of hasNext().
 */
public class EmptyCollectionDecisionPoint extends BooleanDecisionPoint 
{	
	protected EmptyCollectionDecisionPoint(Expression expression, boolean value) 
	{
		super(expression, value);
	}
	
	/**
	 * Stores true; (c = list) reduces to list before the point is built.
	 */
	public static EmptyCollectionDecisionPoint mustBeEmpty(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustBeEmpty(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustBeEmpty(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustBeEmpty(((ParenthesizedExpression)expression).getExpression());
		else
			return new EmptyCollectionDecisionPoint(expression, true);
	}

	/**
	 * Stores false, which toString shows as hasNext() == true.
	 */
	public static EmptyCollectionDecisionPoint mustBeNonEmpty(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustBeNonEmpty(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustBeNonEmpty(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustBeNonEmpty(((ParenthesizedExpression)expression).getExpression());
		else
			return new EmptyCollectionDecisionPoint(expression, false);
	}

	public String toString()
	{
	    return new StringBuffer("{").append(getExpression()).append("}.hasNext() == ").append(!getValue()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void accept(FlowPathVisitor visitor)
	{
		// A separate override is needed so the call binds to the EmptyCollectionDecisionPoint
		// overload rather than the BooleanDecisionPoint one it would otherwise reach.
		visitor.visit(this);
		visitor.endVisit(this);
	}

}
