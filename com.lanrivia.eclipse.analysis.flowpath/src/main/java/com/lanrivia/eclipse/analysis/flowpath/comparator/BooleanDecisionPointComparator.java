package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.BooleanDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;

import org.eclipse.jdt.core.dom.Expression;

/**
 * BooleanDecisionPointComparator is used to compare on BooleanDecisionPoints.
 * Methods are not typically called directly from this class, as
 * the compare() method cannot validate that both objects are BooleanDecisionPoints.
 * The general contract of Comparator.compare() is violated if the arguments’ types prevent them from
 * being compared by this Comparator.
 */
public class BooleanDecisionPointComparator implements IDecisionPointComparator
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
		// Guards compare, which casts without checking and would throw ClassCastException on
		// another type.
		if (a instanceof BooleanDecisionPoint && b instanceof BooleanDecisionPoint) { return true; }
		return false;
	}

	/**
	 * Compare two BooleanDecisionPoints.  Decision points are grouped
	 * by their value before being arbitrarily ordered.
	 * This method does not enforce the class type of the two decision points.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
    public int compare(Object first, Object second) {
    	BooleanDecisionPoint a = (BooleanDecisionPoint)first;
    	BooleanDecisionPoint b = (BooleanDecisionPoint)second;
		// Equal points give 0 before any getter is used; otherwise true values sort before false
		// ones.
		if (a.equals(b)) { return 0; }
		
		// order true values first
		if (a.getValue() != b.getValue()) { return a.getValue() ? -1 : 1; }
		
		// arbitrarily order by expression
		Expression exa = a.getExpression();
		Expression exb = b.getExpression();
		// Expression equality is node identity in the JDT DOM, so distinct nodes with the same
		// text still go on to the position comparison.
		if (! exa.equals(exb)) { return new PositionExpressionComparator().compare(exa, exb); }
		// Reached only when both points test the same expression node with the same value.
		return 0;
    }
}
