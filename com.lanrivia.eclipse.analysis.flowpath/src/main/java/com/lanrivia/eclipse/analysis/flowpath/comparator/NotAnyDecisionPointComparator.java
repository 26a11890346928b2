package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.NotAnyDecisionPoint;

import org.eclipse.jdt.core.dom.Expression;

/**
 * NotAnyDecisionPointComparator is used to compare on NotAnyDecisionPoints.
 * Methods are not typically called directly from this class, as
 * the compare() method cannot validate that both objects are NotAnyDecisionPoints.
 * The general contract of Comparator.compare() is violated if the arguments’ types prevent them from
 * being compared by this Comparator.
 */
public class NotAnyDecisionPointComparator implements IDecisionPointComparator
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
		if (a instanceof NotAnyDecisionPoint && b instanceof NotAnyDecisionPoint) { return true; }
		return false;
	}

	/**
	 * Compare two NotAnyDecisionPoints.
	 * This method does not enforce the class type of the two decision points.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
	public int compare(Object first, Object second) {
    	NotAnyDecisionPoint a = (NotAnyDecisionPoint)first;
    	NotAnyDecisionPoint b = (NotAnyDecisionPoint)second;
		if (a.equals(b)) { return 0; }
		
		// order the fewer number of disallowed values in a path first
		Expression[] exsa = a.getDisallowedValues();
		Expression[] exsb = b.getDisallowedValues();
		// Fewer disallowed values first; e.g. 2 against 3 gives -1.
		if (exsa.length != exsb.length) { return exsa.length - exsb.length; }

		// then order by each disallowed value, where feasible
		int result = 0;
		// Both arrays have the same length here, so values are compared pairwise by position.
		for (int i = 0; i < exsa.length && result == 0; i += 1) {
			result = new PositionExpressionComparator().compare(exsa[i], exsb[i]);
		}
		// The first differing disallowed value decides; the expression is consulted only when all
		// match.
		if (result != 0) { return result; }
		
		// then, in the worst case, order by an arbitrary expression
		Expression exa = a.getExpression();
		Expression exb = b.getExpression();
		// Expression is assumed non-null; distinct nodes are ordered by position.
		if (! exa.equals(exb)) { return new PositionExpressionComparator().compare(exa, exb); }
		return 0;
    }
}
