package com.lanrivia.eclipse.analysis.flowpath.debug;

/**
 * Constants for the debug trace options for this package.
 * <p>
 * This interface declares constants only; it is not intended to be implemented
 * or extended.
 * </p>
 * 
 * @see org.eclipse.core.runtime.Plugin#setDebugging(boolean)
 */
public interface FlowPathDebugOptions {

    /**
     * Identifies the debug option used to generate debug information for the
     * code component that actually builds the decision tree, flow paths, and
     * decision points.
     */
    public static final String FLOW_PATH_CONSTRUCTION =
            "com.lanrivia.eclipse.analysis.flowpath/debug/flowPathConstruction"; //$NON-NLS-1$

    /**
     * Identifies the debug option used to generate debug warning to signal when
     * some incomplete information may be used to perform certain analysis.
     */
    public static final String INCOMPLETE_INFORMATION =
            "com.lanrivia.eclipse.analysis.flowpath/debug/incompleteInformation"; //$NON-NLS-1$

}
