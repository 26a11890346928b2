package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

import org.eclipse.jdt.core.dom.SimpleName;

/**
 * A completion mode object for continue completions.
 * 
 * @see CompletionMode
 * @see LabeledCompletionMode
 */
public class ContinueCompletionMode extends LabeledCompletionMode {
    //==================
    // Instance Factory
    //==================

    /** An instance for a continue statement with no label. */
    private static final ContinueCompletionMode NO_LABEL = new ContinueCompletionMode(null);

    /**
     * Construct an instance of the receiver.
     * 
     * @param label String
     */
    private ContinueCompletionMode(String label) { super(label); }

    //========================
    // Instance Initialization
    //========================

    /**
     * Answer an instance of the receiver for a continue statement with the
     * given label.
     * 
     * @param label SimpleName
     * @return ContinueCompletionMode
     */
    public static ContinueCompletionMode forLabel(SimpleName label) {
        // Every unlabeled continue shares the NO_LABEL instance, but each labeled call answers a
        // new instance, so two modes for the same label are distinct objects.
        return (label == null) ? ContinueCompletionMode.NO_LABEL : new ContinueCompletionMode(label.getIdentifier());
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
        // A null label prints as the bare keyword; a label "outer" prints as "continue outer".
        if(getLabel() == null) return "continue";
        return new StringBuffer("continue ") //$NON-NLS-1$
        .append(getLabel())
        .toString();
    }
}
