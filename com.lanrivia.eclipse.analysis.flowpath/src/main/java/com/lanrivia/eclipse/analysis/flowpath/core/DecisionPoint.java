/*
 * Base type for one condition along a flow path: it holds the AST expression the condition is
 * about and hands itself to a FlowPathVisitor through accept.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Expression;

public abstract class DecisionPoint 
{	
	private Expression expression;
	
	public DecisionPoint(Expression expression) 
	{
		this.expression = expression;
	}
		
	public Expression getExpression() 
	{
		return expression;
	}
	
	public String toString()
	{
		return new StringBuffer("{").append(expression).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public abstract void accept(FlowPathVisitor visitor);	
}
