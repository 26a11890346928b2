package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionNotThrownDecisionPoint;

import org.eclipse.jdt.core.dom.Expression;

/**
 * ExceptionNotThrownDecisionPointComparator is used to compare on ExceptionNotThrownDecisionPoints.
 * Methods are not typically called directly from this class, as
 * the compare() method cannot validate that both objects are ExceptionNotThrownDecisionPoints.
 * The general contract of Comparator.compare() is violated if the arguments’ types prevent them from
 * being compared by this Comparator.
 */
public class ExceptionNotThrownDecisionPointComparator implements IDecisionPointComparator
{
	/**
	 * Indicate whether two DecisionPoints can be compared with this Comparator.
	 * DecisionPoint compare can only be called on two DecisionPoints of exactly
	 * the same type.
	 * @param a the first decision point to be compared
	 * @param b the second decision point to be compared
	 * @return true if the two decision points can be compared
	 */
	public boolean canCompare(DecisionPoint a, DecisionPoint b) {
		// Guards compare, whose casts throw ClassCastException on any other decision point type.
		if (a instanceof ExceptionNotThrownDecisionPoint && b instanceof ExceptionNotThrownDecisionPoint) { return true; }
		return false;
	}

	/**
	 * Compare two ExceptionNotThrownDecisionPoints.
	 * This method does not enforce the class type of the two decision points.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
	public int compare(Object first, Object second) {
    	ExceptionNotThrownDecisionPoint a = (ExceptionNotThrownDecisionPoint)first;
    	ExceptionNotThrownDecisionPoint b = (ExceptionNotThrownDecisionPoint)second;
		// Equal points give 0 before the expressions are read.
		if (a.equals(b)) { return 0; }
		
		// arbitrarily order by expression
		Expression exa = a.getExpression();
		Expression exb = b.getExpression();
		// Expressions are assumed non-null; different nodes are ordered by class name, position,
		// length, then text.
		if (! exa.equals(exb)) { return new PositionExpressionComparator().compare(exa, exb); }
		// Same expression node but unequal points still compare as equivalent.
		return 0;
    }
}
