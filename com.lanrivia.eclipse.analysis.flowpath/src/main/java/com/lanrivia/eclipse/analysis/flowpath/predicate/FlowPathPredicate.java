package com.lanrivia.eclipse.analysis.flowpath.predicate;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

/**
 * Predicate to select which flow paths must be returned and which ones are to
 * be discarded.
 */
public interface FlowPathPredicate {
    /**
     * Evaluates the predicate on a specific flow path.
     * 
     * @param flowPath
     *            the flow path to evaluate.
     * @return true if the path should be kept, false if it should be discarded.
     */
    public boolean evaluate(FlowPath flowPath);
}
