package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

/**
 * Instances of this class select flow paths that have the greatest number of
 * new decision points not covered by the essential paths.
 */
public class NewDecisionPointFlowPathSelector extends
        AbstractFlowPathSelectorWithDifferenceFactor {

    /**
     * Initializes a flow path selector using an array of flow paths.
     * 
     * @param paths
     *            array with all the flow paths that may be selected.
     */
    public NewDecisionPointFlowPathSelector(FlowPath[] paths) {
        super(paths);
    }

    /**
     * Calculates a difference factor for the decision points. It uses the count
     * of decision points not covered up to the moment.
     * 
     * @param fp
     *            the flow path that needs to get it's difference factor
     *            calculated.
     * @return the difference factor for the decision points.
     */
    protected int calcDifferenceFactor(FlowPath fp) {
        // Counts the decision points of fp that are not yet in coveredDPs. For example, 5 decision
        // points with 3 covered give 2. Equal points repeated within one path each count.
        DecisionPoint[] otherDecisions = fp.getDecisionPoints();

        int diffFactor = 0;
        // The MAX_VALUE bound stops the count before it could overflow.
        for (int i = 0; (i < otherDecisions.length)
                && (diffFactor < Integer.MAX_VALUE); i++) {
            if (!coveredDPs.contains(otherDecisions[i]))
                diffFactor++;
        }

        return diffFactor;
    }

}
