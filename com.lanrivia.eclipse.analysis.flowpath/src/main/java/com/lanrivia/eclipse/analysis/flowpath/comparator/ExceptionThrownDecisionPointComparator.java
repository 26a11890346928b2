package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionThrownDecisionPoint;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * ExceptionThrownDecisionPointComparator is used to compare on ExceptionThrownDecisionPoints.
 * Methods are not typically called directly from this class, as
 * the compare() method cannot validate that both objects are ExceptionThrownDecisionPoints.
 * The general contract of Comparator.compare() is violated if the arguments’ types prevent them from
 * being compared by this Comparator.
 */
public class ExceptionThrownDecisionPointComparator implements IDecisionPointComparator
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
		if (a instanceof ExceptionThrownDecisionPoint && b instanceof ExceptionThrownDecisionPoint) { return true; }
		return false;
	}

	/**
	 * Compare two ExceptionThrownDecisionPoints.
	 * This method does not enforce the class type of the two decision points.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
	public int compare(Object first, Object second) {
    	ExceptionThrownDecisionPoint a = (ExceptionThrownDecisionPoint)first;
    	ExceptionThrownDecisionPoint b = (ExceptionThrownDecisionPoint)second;
		if (a.equals(b)) { return 0; }
		
		// arbitrarily order by exception types, then the expressions
		ITypeBinding binda = a.getExceptionType();
		ITypeBinding bindb = b.getExceptionType();
		// Both exception type bindings are assumed resolved; their key strings give a stable
		// lexical order before any position is used.
		if (! binda.getKey().equals(bindb.getKey())) { return binda.getKey().compareTo(bindb.getKey()); }
		Expression exa = a.getExpression();
		Expression exb = b.getExpression();
		// Only for the same exception type is the throwing expression's position used.
		if (! exa.equals(exb)) { return new PositionExpressionComparator().compare(exa, exb); }
		// Same type and same expression node compare as equivalent.
		return 0;
    }
}
