/*
 * Records that an expression completes without throwing, using the same unwrapping of assignments,
 * casts and parentheses as the other factories.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class ExceptionNotThrownDecisionPoint extends DecisionPoint
{
	/**
	 * Protected, so instances come from mustNotThrow, which unwraps first, or from subclasses.
	 */
	protected ExceptionNotThrownDecisionPoint(Expression expression)
	{
		super(expression);
	}

	public static ExceptionNotThrownDecisionPoint mustNotThrow(Expression expression)
	{
		if (expression instanceof Assignment)
			return mustNotThrow(((Assignment)expression).getRightHandSide());
		else if (expression instanceof CastExpression)
			return mustNotThrow(((CastExpression)expression).getExpression());
		else if (expression instanceof ParenthesizedExpression)
			return mustNotThrow(((ParenthesizedExpression)expression).getExpression());
		else
			return new ExceptionNotThrownDecisionPoint(expression);
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		buffer.append(getExpression());
		buffer.append("} executes normally"); //$NON-NLS-1$
		return buffer.toString();
	}

	public void accept(FlowPathVisitor visitor)
	{
	    // FlowPathVisitor has no overload for this type and accept always throws, so visiting a
	    // FlowPath that holds one of these fails at this point.
	    throw new IllegalStateException("Instances of this class should not appear in a flow path"); //$NON-NLS-1$
	}
}
