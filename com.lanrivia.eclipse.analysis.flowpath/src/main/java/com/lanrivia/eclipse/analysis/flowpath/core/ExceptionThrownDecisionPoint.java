/*
 * Records that an expression throws a given exception type on a path, pairing the unwrapped
 * expression with a JDT type binding. FlowPath.getThrownException reports one only when it is the
 * last point.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class ExceptionThrownDecisionPoint extends DecisionPoint
{
	private ITypeBinding exceptionType;
	
	/**
	 * Private, so every instance comes through mustThrow, which rejects a null type.
	 */
	private ExceptionThrownDecisionPoint(Expression expression, ITypeBinding exceptionType)
	{
		super(expression);
		this.exceptionType = exceptionType;
	}

	public static ExceptionThrownDecisionPoint mustThrow(Expression expression, ITypeBinding exceptionType)
	{
		// This check runs on each recursive step before any unwrapping, so a null type fails even
		// when the expression is a wrapper.
		if (exceptionType == null)
			throw new IllegalArgumentException("Exception type cannot be null"); //$NON-NLS-1$

		if (expression instanceof Assignment)
			return mustThrow(((Assignment)expression).getRightHandSide(), exceptionType);
		else if (expression instanceof CastExpression)
			return mustThrow(((CastExpression)expression).getExpression(), exceptionType);
		else if (expression instanceof ParenthesizedExpression)
			return mustThrow(((ParenthesizedExpression)expression).getExpression(), exceptionType);
		else
			return new ExceptionThrownDecisionPoint(expression, exceptionType);
	}
	
	public ITypeBinding getExceptionType()
	{
		return exceptionType;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		buffer.append(getExpression());
		buffer.append("} throws "); //$NON-NLS-1$
		// Uses the binding's qualified name, for example {read()} throws java.io.IOException.
		buffer.append(exceptionType.getQualifiedName());
		return buffer.toString();
	}

	public void accept(FlowPathVisitor visitor)
	{
		visitor.visit(this);
		visitor.endVisit(this);
	}
}
