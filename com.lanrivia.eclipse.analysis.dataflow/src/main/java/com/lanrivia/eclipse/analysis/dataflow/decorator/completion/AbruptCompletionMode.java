package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

/**
 * An abstract completion mode for abrupt completions.
 * 
 * @see CompletionMode
 */
public abstract class AbruptCompletionMode extends CompletionMode {
    /**
     * Answer whether this is a normal completion. This method always answers
     * false.
     * 
     * @return boolean false
     */
    public boolean isNormal() { return false; }
}
