package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.comparator.ArbitraryFlowPathComparator;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

import java.util.Comparator;
import java.util.Iterator;

/**
 * This is the base for selectors that rank unused paths by a difference factor, defined by the
 * subclass, against current coverage.
 */
public abstract class AbstractFlowPathSelectorWithDifferenceFactor extends
        AbstractFlowPathSelector {

    /**
     * Initializes a flow path selector using an array of flow paths.
     * 
     * @param paths
     *            array with all the flow paths that may be selected.
     */
    public AbstractFlowPathSelectorWithDifferenceFactor(FlowPath[] paths) {
        super(paths);
    }

    /*
     * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getNextFlowPath
     */
    public FlowPath getNextFlowPath() {
        // This is the same dispatch as the superclass: the starting rule applies until a valid
        // path is kept, and complements after that.
        if (essentialPaths.size() == 0)
            return getBestStartingPath();
        return getBestComplement();
    }

    /**
     * Gets the best flow path to start building a flow path on. This algorithm
     * will return the flow path that contains the most decision points. Since
     * there may be several flow paths available with the same number of
     * decision points, it will include a tie breaker for those cases.
     * 
     * @return the best path to start building a flow path on.
     */
    protected FlowPath getBestStartingPath() {
        if (unusedPaths.isEmpty())
            return null;

        // Find the element in the array with the most decision points that is
        // also the best possible one among the possible ones with the same
        // number of decisions.
        Iterator iter = unusedPaths.iterator();
        // Ties on both decision count and absolute balance factor keep the earlier path, so the
        // iteration order of unusedPaths decides. For example, paths with 4, 6 and 6 decision
        // points and balance factors 0, 2 and -1 give the last one, since |-1| < |2|.
        FlowPath bestChoice = (FlowPath)iter.next();
        while (iter.hasNext()) {
            FlowPath candidate = (FlowPath)iter.next();
            // First find out if the number of decisions that need to be covered
            // is bigger.
            if (candidate.getDecisionPoints().length >= bestChoice
                    .getDecisionPoints().length) {
                // If it's the same number, compare the balance factors.
                if (candidate.getDecisionPoints().length == bestChoice
                        .getDecisionPoints().length) {
                    // Keep this candidate if it has a smaller balance factor.
                    if (Math.abs(candidate.getBalanceFactor()) < Math
                            .abs(bestChoice.getBalanceFactor()))
                        bestChoice = candidate;
                } else {
                    // If the current path has more decisions, it is always a
                    // better choice.
                    bestChoice = candidate;
                }
            }
        }

        return bestChoice;
    }

    /**
     * Gets the best path that constitutes a complement to an already defined
     * essential path. This is not a mathematical complement; it means the path
     * that will use as many decisions as were not covered by previous items.
     * <p>
     * To find the best complement candidate, for each of the elements a
     * calculation is made to establish the number of decisions that aren't
     * considered in the essential paths. Then the path with the most decisions
     * not covered is returned.
     * 
     * @return the best complementary path found or <code>null</code> if all
     *         decisions have already been covered.
     */
    protected FlowPath getBestComplement() {
        // Null comes back both when nothing is left and, further down, when every remaining path
        // adds no new coverage (best factor 0).
        if (unusedPaths.isEmpty())
            return null;

        // Select the path with the greatest number of new conditions
        Iterator iter = unusedPaths.iterator();
        // bestChoice starts as the first unused path even if its factor is zero; the final check
        // then discards it.
        FlowPath bestChoice = (FlowPath)iter.next();
        int bestDiffFactor = calcDifferenceFactor(bestChoice);
        while (iter.hasNext()) {
            // Calculate the difference factor for the current path
            FlowPath candidate = (FlowPath)iter.next();
            int diffFactor = calcDifferenceFactor(candidate);

            if (diffFactor >= bestDiffFactor) {
                // On equal factors a path with more decision points wins. Otherwise the comparator
                // replaces the current choice only when it ranks that choice after the candidate.
                if (diffFactor == bestDiffFactor) {
                    // Does the current decision have more decisions?
                    if (candidate.getDecisionPoints().length > bestChoice
                            .getDecisionPoints().length) {
                        bestChoice = candidate;
                    } else {
                        // We may have conflicts by different conditions that
                        // have the same diffs and number of flow paths, so this
                        // is to make the selection deterministic.
                        Comparator subPriorityComparator = new ArbitraryFlowPathComparator();
                        if (subPriorityComparator
                                .compare(bestChoice, candidate) > 0) {
                            bestChoice = candidate;
                            bestDiffFactor = diffFactor;
                        }
                    }
                } else {
                    // A strictly greater factor always wins, whatever the decision count.
                    bestChoice = candidate;
                    bestDiffFactor = diffFactor;
                }
            }
        }

        // If there's a FlowPath with at least one not so far considered
        // condition, return it. Otherwise there are no other possible
        // valid paths anymore.
        if (bestDiffFactor > 0)
            return bestChoice;
        else
            return null;
    }

    /**
     * Calculates how much a flow path differs from what the essential paths
     * already cover.
     * 
     * @param fp
     *            the flow path to rate.
     * @return the difference factor; greater means more new coverage.
     */
    protected abstract int calcDifferenceFactor(FlowPath fp);

}
