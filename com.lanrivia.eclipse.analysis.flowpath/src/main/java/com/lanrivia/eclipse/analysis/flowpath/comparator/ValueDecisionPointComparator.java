package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ValueDecisionPoint;

import org.eclipse.jdt.core.dom.Expression;

/**
 * ValueDecisionPointComparator is used to compare on ValueDecisionPoints.
 * Methods are not typically called directly from this class, as
 * the compare() method cannot validate that both objects are ValueDecisionPoints.
 * The general contract of Comparator.compare() is violated if the arguments’ types prevent them from
 * being compared by this Comparator.
 */
public class ValueDecisionPointComparator implements IDecisionPointComparator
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
		if (a instanceof ValueDecisionPoint && b instanceof ValueDecisionPoint) { return true; }
		return false;
	}

	/**
	 * Compare two ValueDecisionPoints.
	 * This method does not enforce the class type of the two decision points.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
	public int compare(Object first, Object second) {
    	ValueDecisionPoint a = (ValueDecisionPoint)first;
    	ValueDecisionPoint b = (ValueDecisionPoint)second;
		// Equal points give 0 before the values are read.
		if (a.equals(b)) { return 0; }
		
		// order by the value being assigned
		Expression exa = a.getValue();
		Expression exb = b.getValue();
		// The assigned value decides first; it is assumed non-null.
		if (! exa.equals(exb)) { return new PositionExpressionComparator().compare(exa, exb); }
		
		// then, in the worst case, order by an arbitrary expression
		exa = a.getExpression();
		exb = b.getExpression();
		// Only points assigning the same value node fall back to the expression's position.
		if (! exa.equals(exb)) { return new PositionExpressionComparator().compare(exa, exb); }
		return 0;
    }
}
