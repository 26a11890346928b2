package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;

import java.util.Comparator;

/**
 * ArbitraryDecisionPointComparator is used to compare on arbitrary
 * DecisionPoints.  The ordering is only intended to be consistent
 * across different sets of arbitrary decision points for a particular
 * type of decision point.  That is, the a set of DecisionPoint objects
 * can only be compared against each other in a meaningful way.
 */
public class ArbitraryDecisionPointComparator implements Comparator
{
	/**
	 * Each comparator only accepts its own decision point type, so for a pair at most the matching
	 * entries take part.
	 */
	private static final IDecisionPointComparator[] comps = new IDecisionPointComparator[]{
		new BooleanDecisionPointComparator(),
		new ExceptionNotThrownDecisionPointComparator(),
		new ExceptionThrownDecisionPointComparator(),
		new NotAnyDecisionPointComparator(),
		new ReturnDecisionPointComparator(),
		new ValueDecisionPointComparator(),
	};

	/**
	 * Compare two arbitrary DecisionPoints.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
    public int compare(Object first, Object second) {
    	final DecisionPoint a = (DecisionPoint)first;
    	final DecisionPoint b = (DecisionPoint)second;
    	
    	// simple cases
		if (a.equals(b)) { return 0; }
		// Points of different classes are ordered by fully qualified class name.
		if (a.getClass() != b.getClass()) { return a.getClass().getName().compareTo(b.getClass().getName()); }
		
		// interface methods for each decision point class
    	int result = 0;
    	// Stops at the first non-zero result; entries whose canCompare is false are skipped.
    	for (int i = 0; i < comps.length && result == 0; i += 1) {
    		IDecisionPointComparator comp = comps[i];
    		if (comp.canCompare(a, b)) {
    			result = comp.compare(a, b);
    		}
    	}
    	// Zero when no comparator accepts the pair, even though the points are not equal.
    	return result;
    }
}
