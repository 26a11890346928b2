package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

import java.util.Comparator;

/**
 * ArbitraryFlowPathComparator is used to compare on arbitrary FlowPaths.
 * The ordering is only intended to be consistent across different sets of
 * arbitrary flow paths, not across different comparators.  Decision points
 * of different kinds are ordered by the class names of the decision points.
 */
public class ArbitraryFlowPathComparator implements Comparator
{
	/**
	 * Compare two arbitrary FlowPaths.
	 * @param first
	 * @param second
	 * @return negative if first is less than second; 0 if first is equivalent to second; and positive if first is greater than second.
	 */
    public int compare(Object first, Object second) {
    	FlowPath a = (FlowPath)first;
    	FlowPath b = (FlowPath)second;
		if (a.equals(b)) { return 0; }
		DecisionPoint[] dpa = a.getDecisionPoints();
		DecisionPoint[] dpb = b.getDecisionPoints();
		
		// identify the shorter path first
		if (a.getDecisionPoints().length != b.getDecisionPoints().length) {
			// Shorter path first; e.g. 3 points against 5 gives -2.
			return a.getDecisionPoints().length - b.getDecisionPoints().length;
		}
		
		// then, the path with the larger absolute balance factor
		if (Math.abs(a.getBalanceFactor()) != Math.abs(b.getBalanceFactor())) {
			// Operands are reversed, so the larger absolute balance factor sorts first; e.g. 4
			// against -1 gives -3.
			return Math.abs(b.getBalanceFactor()) - Math.abs(a.getBalanceFactor());
		}
		
		// then, the decision points in order
		int result = 0;
		// Lengths are equal at this point, so indexing dpb by i stays in range.
		for (int i = 0; i < dpa.length && result == 0; i += 1) {
			result = new ArbitraryDecisionPointComparator().compare(dpa[i], dpb[i]);
		}
		return result;
    }

}
