package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

import org.eclipse.jdt.core.dom.SimpleName;

/**
 * A completion mode object for break completions.
 * 
 * @see CompletionMode
 * @see LabeledCompletionMode
 */
public class BreakCompletionMode extends LabeledCompletionMode {
    //==================
    // Instance Factory
    //==================

    /** An instance for a break statement with no label. */
    private static final BreakCompletionMode NO_LABEL = new BreakCompletionMode(null);

    /**
     * Construct an instance of the receiver.
     * 
     * @param label String
     */
    private BreakCompletionMode(String label) { super(label); }

    //========================
    // Instance Initialization
    //========================

    /**
     * Answer an instance of the receiver for a break statement with the
     * given label.
     * 
     * @param label SimpleName
     * @return BreakCompletionMode
     */
    public static BreakCompletionMode forLabel(SimpleName label) {
        // Every unlabeled break shares the NO_LABEL instance, but each labeled call answers a new
        // instance, so two modes for the same label are distinct objects.
        return (label == null) ? BreakCompletionMode.NO_LABEL : new BreakCompletionMode(label.getIdentifier());
    }

    //======================
    // Printing and Comparing
    //======================

    /**
     * Answer a String representing the receiver.
     * 
     * @return String
     */
    public String toString() {
        // A null label prints as the bare keyword; a label "outer" prints as "break outer".
        if(getLabel() == null) return "break";
        return new StringBuffer("break ") //$NON-NLS-1$
        .append(getLabel())
        .toString();
    }
}
