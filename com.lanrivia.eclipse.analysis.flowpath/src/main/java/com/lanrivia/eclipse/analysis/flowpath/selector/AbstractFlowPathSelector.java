package com.lanrivia.eclipse.analysis.flowpath.selector;

import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Provides basic services that FlowPathSelectors can use to implement their
 * functionality.
 */
public abstract class AbstractFlowPathSelector {
    /**
     * Set with all the paths that have not been used yet.
     */
    protected Set unusedPaths;
    /**
     * Set of all the essential paths that have been picked.
     */
    protected Set essentialPaths;

    /**
     * Set of all decision points that are covered up to the moment.
     */
    protected Set coveredDPs;
    /**
     * Set of all expressions that are covered up to the moment.
     */
    protected Set coveredExprs;

    /**
     * Initializes a flow path selector using an array of flow paths.
     * 
     * @param paths
     *            array with all the flow paths that may be selected.
     */
    public AbstractFlowPathSelector(FlowPath[] paths) {
        // Initialize the set of unused flow paths.
        unusedPaths = new LinkedHashSet(paths.length);
        // The LinkedHashSet keeps array order for selectors that iterate it, and paths equal to
        // one another collapse to one entry. A null array throws NullPointerException at
        // paths.length.
        for (int i = 0; i < paths.length; i++) {
            unusedPaths.add(paths[i]);
        }

        // Initialize the rest of the sets.
        essentialPaths = new HashSet(5);
        // The coverage sets only grow: addToEssentials fills them and nothing in this class
        // removes from them.
        coveredDPs = new HashSet();
        coveredExprs = new HashSet();
    }

    /**
     * Signals the result obtained for a specific path. If it is a valid path, it
     * will be kept in the essential list. Otherwise it will be discarded for
     * good.
     * 
     * @param path
     *            the path that was tested.
     * @param valid
     *            true if the path was valid and needs to be kept; false if it
     *            was impossible to find a case for it and should be discarded.
     */
    public void pathTested(FlowPath path, boolean valid) {
        // Remove the path from the unusedPaths set.
        removeFromUnusedPaths(path);

        // Add the path to collection of essential paths
        if (valid)
            addToEssentials(path);
    }

    /**
     * Gets the next flow path to generate. If this was the last flow path to be
     * generated, or if there aren't any more flow paths available (for whatever
     * reason), then <code>null</code> needs to be returned.
     * <p>
     * Internally it uses the predefined functionality starting and completing
     * paths to return the most appropriate one.
     * 
     * @return the new flow path to generate or <code>null</code> if there
     *         aren't any more paths available.
     */
    public FlowPath getNextFlowPath() {
        // Until a first valid path is accepted there is no coverage to complement, so the
        // starting-path rule applies. Invalid results leave essentialPaths empty and keep this
        // branch in use.
        if (essentialPaths.size() == 0)
            return getBestStartingPath();
        return getBestComplement();
    }

    /**
     * Gets the best flow path to start building a flow path on.
     * 
     * @return the best path to start building a flow path on.
     */
    protected abstract FlowPath getBestStartingPath();

    /**
     * Gets the best path that constitutes a complement to an already defined
     * essential path. This is not a mathematical complement; it means the path
     * that will use as many decisions as were not covered by previous items.
     * 
     * @return the best complementary path found.
     */
    protected abstract FlowPath getBestComplement();

    /**
     * Adds a flow path to the set of essential flow paths and marks the
     * coverage for decision points and expressions.
     * 
     * @param fp
     *            flow path to add to the set of essential flow paths.
     */
    protected void addToEssentials(FlowPath fp) {
        // Only paths reported as valid reach here, so coverage reflects accepted paths alone.
        essentialPaths.add(fp);

        // Mark the coverage for decision points and expressions
        for (int i = 0; i < fp.getDecisionPoints().length; i++) {
            coveredDPs.add(fp.getDecisionPoints()[i]);
            // A decision point without an expression still counts as covered, but it adds nothing
            // to expression coverage.
            if (fp.getDecisionPoints()[i].getExpression() != null) {
                coveredExprs.add(fp.getDecisionPoints()[i].getExpression());
            }
        }
    }

    /**
     * Removes a flow path from the unused flow paths set.
     * 
     * @param toRemove
     *            flow path object to remove from the unused flow paths.
     */
    protected void removeFromUnusedPaths(FlowPath toRemove) {
        // Removing a path that is not in the set changes nothing.
        unusedPaths.remove(toRemove);
    }
}
