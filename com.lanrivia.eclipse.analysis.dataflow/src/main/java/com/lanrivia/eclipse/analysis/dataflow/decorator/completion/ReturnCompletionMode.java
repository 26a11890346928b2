package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

/**
 * An completion mode object for the return completion.
 * 
 * @see CompletionMode
 */
public class ReturnCompletionMode extends AbruptCompletionMode {
    //==================
    // Instance Factory
    //==================

    /**
     * The unique instance of the receiver.
     */
    private static final ReturnCompletionMode UniqueInstance = new ReturnCompletionMode();

    /**
     * Construct an instance of the receiver.
     */
    private ReturnCompletionMode() { super(); }

    //========================
    // Instance Initialization
    //========================

    /**
     * Answer the unique instance of the receiver.
     * 
     * @return ReturnCompletionMode
     */
    public static ReturnCompletionMode getInstance() { return ReturnCompletionMode.UniqueInstance; }

    //======================
    // Printing and Comparing
    //======================

    /**
     * Answer a String representing the receiver.
     * 
     * @return String
     */
    public String toString() { return "return"; }
}
