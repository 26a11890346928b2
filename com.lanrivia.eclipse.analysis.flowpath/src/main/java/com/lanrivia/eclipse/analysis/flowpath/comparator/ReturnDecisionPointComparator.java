package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ReturnDecisionPoint;

import org.eclipse.jdt.core.dom.Expression;

/**
 * ReturnDecisionPointComparator is used to compare on ReturnDecisionPoints.
 * Methods are not typically called directly from this class, as
 * the compare() method cannot validate that both objects are ReturnDecisionPoints.
 * The general contract of Comparator.compare() is violated if the arguments’ types prevent them from
 * being compared by this Comparator.
 */
public class ReturnDecisionPointComparator implements IDecisionPointComparator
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
		if (a instanceof ReturnDecisionPoint && b instanceof ReturnDecisionPoint) { return true; }
		return false;
	}
	
	/**
	 * Compare two ReturnDecisionPoints.
	 * This method does not enforce the class type of the two decision points.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
	public int compare(Object first, Object second) {
    	ReturnDecisionPoint a = (ReturnDecisionPoint)first;
    	ReturnDecisionPoint b = (ReturnDecisionPoint)second;
		// Equal points give 0 before the expressions are read.
		if (a.equals(b)) { return 0; }
		
		// order by expression (allowing for either to be null for void return typed methods; null orders first)
		Expression exa = a.getExpression();
		Expression exb = b.getExpression();
		// A null expression, a void return, sorts before any non-null one; e.g. a non-null against
		// null gives 1.
		if (exa != null && ! exa.equals(exb)) { return exb == null ? 1 : new PositionExpressionComparator().compare(exa, exb); }
		// Reached when a's expression is null, or is the same node as b's; a null a against a
		// non-null b gives -1.
		if (exb != null && ! exb.equals(exa)) { return exa == null ? -1 : new PositionExpressionComparator().compare(exa, exb); }
		// Both null, or the same node, compare as equivalent.
		return 0;
    }
}
