package com.lanrivia.eclipse.analysis.flowpath.comparator;

import java.util.Comparator;

import org.eclipse.jdt.core.dom.Expression;

/**
 * PositionExpressionComparator is used to compare on Expressions.
 * The ordering is only intended to be consistent across different
 * sets of arbitrary expressions, not across different comparators.
 * To a limited extent, though, the ordering is based on an expression's
 * start position and length.
 */
public class PositionExpressionComparator implements Comparator
{
	/**
	 * Compare two Expressions based on their relative positions and lengths.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
	public int compare(Object first, Object second) {
		Expression a = (Expression)first;
		Expression b = (Expression)second;
		
		// identify the expression with the lower class name
		if (a.getClass() != b.getClass()) {
			// Node classes differ, so the fully qualified class name decides before positions are
			// compared.
			return a.getClass().getName().compareTo(b.getClass().getName());
		}
		
		// then, the lower starting position
		if (a.getStartPosition() != b.getStartPosition()) {
			// Offsets are non-negative, so the subtraction cannot overflow; e.g. 40 and 25 gives
			// 15.
			return a.getStartPosition() - b.getStartPosition();
		}
		
		// then, the lower length
		if (a.getLength() != b.getLength()) {
			return a.getLength() - b.getLength();
		}
		
		// then, the lower textual content
		if (! a.toString().equals(b.toString())) {
			// Same position and length but different text, e.g. nodes from different compilation
			// units.
			return a.toString().compareTo(b.toString());
		}
		
		// Zero here means same class, span and text.
		return 0;
	}
}
