package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

/**
 * An completion mode object for the normal completion.
 * 
 * @see CompletionMode
 */
public class NormalCompletionMode extends CompletionMode {
    //==================
    // Instance Factory
    //==================

    /**
     * The unique instance of the receiver.
     */
    private static final NormalCompletionMode UniqueInstance = new NormalCompletionMode();

    /**
     * Construct an instance of the receiver.
     */
    private NormalCompletionMode() { super(); }

    //========================
    // Instance Initialization
    //========================

    /**
     * Answer the unique instance of the receiver.
     * 
     * @return NormalCompletionMode
     */
    public static NormalCompletionMode getInstance() { return NormalCompletionMode.UniqueInstance; }

    //=================
    // Instance Access
    //=================

    /**
     * Answer whether this is a normal completion. This method always answers
     * true.
     * 
     * @return boolean true
     */
    public boolean isNormal() { return true; }

    //======================
    // Printing and Comparing
    //======================

    /**
     * Answer a String representing the receiver.
     * 
     * @return String
     */
    public String toString() { return "normal"; }
}
