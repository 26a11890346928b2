package com.lanrivia.eclipse.analysis.flowpath.comparator;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;

import java.util.Comparator;

/**
 * IDecisionPointComparator defines the interface for decision point comparators
 * that are built on the same overall design pattern for determining whether
 * different decision points can be compared and then comparing the result.
 */
public interface IDecisionPointComparator extends Comparator {
	/**
	 * Indicate whether two decision points can be compared.
	 * @param a the first decision point.
	 * @param b the second decision point.
	 * @return true if the two decision points can be compared.
	 */
	public boolean canCompare(DecisionPoint a, DecisionPoint b);
}
