package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

/**
 * An abstract completion mode.
 * 
 * @see NormalCompletionMode
 * @see AbruptCompletionMode
 */
public abstract class CompletionMode {
    /**
     * Answer whether this is a normal completion.
     * 
     * @return boolean
     */
    public abstract boolean isNormal();
}
