/*
 * Holds one route through code as an ordered array of decision points, plus a balance factor fixed
 * at construction. getDecisionPoint combines forward and backward scans, driven by an
 * AST-containment predicate, to pick the point that governs an expression. accept walks the points
 * in array order for a visitor. toString and dumpState print one point per line, and dumpState
 * numbers the first line.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import org.eclipse.jdt.core.dom.Expression;

public class FlowPath
{
	private DecisionPoint[]	decisionPoints;
	private int balanceFactor;

	/**
	 * Keeps the caller's array itself, so later changes to it show through getDecisionPoints but
	 * are not counted into the balance factor.
	 */
	public FlowPath(DecisionPoint[] decisionPoints)
	{
		this.decisionPoints = decisionPoints;
		this.balanceFactor = 0;
		for (int i=0; i<this.decisionPoints.length; i++)
		{
			// Only boolean points and their subclasses count: each true adds one and each false
			// subtracts one, so true, false, true plus a thrown exception gives 1.
			if (decisionPoints[i] instanceof BooleanDecisionPoint)
			{
				if (((BooleanDecisionPoint)decisionPoints[i]).getValue())
				{
					this.balanceFactor++;
				}
				else
				{
					this.balanceFactor--;
				}
			}
		}
	}

	public int getBalanceFactor()
	{
		return this.balanceFactor;
	}
	
	public DecisionPoint[] getDecisionPoints()
	{
		return decisionPoints;
	}

	public interface DecisionPointPredicate {
		/**
		 * Evaluates the predicate with the given decisionPoint
		 * @param decisionPoint is the DecisionPoint to be evaluated
		 * @return boolean
		 */
	    public boolean evaluate(DecisionPoint decisionPoint);
	}
	
	public class ExpressionIsChildOfPredicate implements DecisionPointPredicate {
	    private Expression parentExpression;

	    public ExpressionIsChildOfPredicate(Expression parentExpression) {
	        this.parentExpression = parentExpression;
	    }

		public boolean evaluate(DecisionPoint decisionPoint) {
			return ASTNodeUtilities.isEqualOrParentOf(this.parentExpression, decisionPoint.getExpression());
		}
	}

	/**
	 * Finds the first point inside the unwrapped expression; if a later point falls under that
	 * point's own expression again, the backward search stops before that repeat. With matches at
	 * 1, 2 and 4, where 4 repeats 1, the result is index 2.
	 */
	public DecisionPoint getDecisionPoint(Expression expression)
	{
		// Find the chain of DecisionPoints whose expression we need
		int first = firstIndexOf(isChildOf(ASTNodeUtilities.unwrap(expression)));
		// Null when no point on the path lies within the expression.
		if (first < 0)
		{
			return null;
		}
		
		int duplicate = firstIndexOf(isChildOf(decisionPoints[first].getExpression()), first+1);
		int last;
		if (duplicate < 0)
			last = lastIndexOf(isChildOf(expression));
		else
			last = lastIndexOf(isChildOf(expression), duplicate-1);
		
		return decisionPoints[last];
	}
	
	// Return the ExceptionThrownDecisionPoint (if any) at the end of the flow path.
	public ExceptionThrownDecisionPoint getThrownException()
	{
	    // Only the final point is checked; a thrown-exception point earlier in the array is not
	    // reported.
	    int count = decisionPoints.length;
	    if (count > 0)
	    {
	        DecisionPoint lastDecisiontPoint = decisionPoints[count - 1];
	        if (lastDecisiontPoint instanceof ExceptionThrownDecisionPoint)
	            return (ExceptionThrownDecisionPoint)lastDecisiontPoint;
	    }
	    return null;
	}
	
	public String toString()
	{
		PrintStringWriter writer = new PrintStringWriter();
		for (int i=0; i<decisionPoints.length; i++)
			writer.println(decisionPoints[i]);
		return writer.toString();
	}

	public void accept(FlowPathVisitor visitor)
	{
		// A false from visit skips every decision point, but endVisit still runs.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren)
		{
			for (int i=0; i<decisionPoints.length; i++)
				decisionPoints[i].accept(visitor);
		}
		visitor.endVisit(this);
	}

	private int firstIndexOf(DecisionPointPredicate predicate)
	{
	    return firstIndexOf(predicate, 0);
	}
	
	private int firstIndexOf(DecisionPointPredicate predicate, int fromIndex)
	{
		for (int i=fromIndex; i<decisionPoints.length; i++)
			if (predicate.evaluate(decisionPoints[i]))
				return i;
		return -1;
	}

	private int lastIndexOf(DecisionPointPredicate predicate)
	{
	    return lastIndexOf(predicate, decisionPoints.length - 1);
	}
	
	private int lastIndexOf(DecisionPointPredicate predicate, int fromIndex)
	{
		for (int i=fromIndex; i>=0; i--)
			if (predicate.evaluate(decisionPoints[i]))
				return i;
		return -1;
	}

	private DecisionPointPredicate isChildOf(Expression parentExpession)
	{
	    return new ExpressionIsChildOfPredicate(parentExpession);
	}

	public void dumpState(PrintStringWriter writer, int indent, int index)
	{
		final int count = decisionPoints.length;
		for (int i=0; i<count; i++)
		{
			if (i == 0)
			{
				String number = Integer.toString(index);
				// Right-aligns the number so that it ends, with ". ", at column indent: indent 6
				// and index 12 give two spaces then "12. ". Later lines get indent spaces so they
				// line up.
				for (int j=indent-number.length()-2; j>0; j--)
					writer.print(" ");
				writer.print(number);
				writer.print(". ");
			}
			else
			{
				for (int j=0; j<indent; j++)
					writer.print(' ');
			}
			writer.println(decisionPoints[i]);
		}
	}
}
