package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

/**
 * Walks the array in order and passes over paths whose decision points are all covered already.
 */
public class AnyPathWithADifferenceFlowPathSelector extends
        AbstractFlowPathSelector {
    /**
     * This is the index into paths. It advances on every pathTested call and on every path passed
     * over.
     */
    private int pathIdx = 0;
    protected FlowPath[] paths;

    /**
     * Initializes a flow path selector using an array of flow paths.
     * 
     * @param fp
     *            array with all the flow paths that may be selected.
     */
    public AnyPathWithADifferenceFlowPathSelector(FlowPath[] fp) {
        super(fp);
        this.paths = fp;
    }

    /**
     * No difference factor calculations are necessary for this class since it
     * only returns paths with decision points that haven't been covered.
     * 
     * @param fp
     * @return
     */
    protected int calcDifferenceFactor(FlowPath fp) {
        return 0;
    }

    /**
     * The best complementary path found or <code>null</code> if all decisions
     * have already been covered.
     */
    protected FlowPath getBestComplement() {
        while (pathIdx < paths.length) {
            FlowPath current = paths[pathIdx];
            // Paths with no uncovered decision point are dropped from unusedPaths as they are
            // passed, so they are never offered later.
            if (hasADifference(current))
                return current;

            unusedPaths.remove(current);
            pathIdx++;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#getBestStartingPath()
     */
    protected FlowPath getBestStartingPath() {
        if (pathIdx >= paths.length)
            return null;
        return paths[pathIdx];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector#pathTested(com.lanrivia.eclipse.analysis.flowpath.core.FlowPath,
     *      boolean)
     */
    public void pathTested(FlowPath path, boolean valid) {
        super.pathTested(path, valid);
        // Moving to the next index assumes the tested path is paths[pathIdx]; testing a different
        // path shifts the walk.
        pathIdx++;
    }

    /**
     * Determine if the flow path has a decision point that hasn't been covered
     * yet.
     * 
     * @param fp
     * @return
     */
    private boolean hasADifference(FlowPath fp) {
        for (int i = 0; i < fp.getDecisionPoints().length; i++) {
            // Only decision points count here; expression coverage is not consulted.
            if (!coveredDPs.contains(fp.getDecisionPoints()[i])) {
                return true;
            }
        }
        return false;
    }

}
