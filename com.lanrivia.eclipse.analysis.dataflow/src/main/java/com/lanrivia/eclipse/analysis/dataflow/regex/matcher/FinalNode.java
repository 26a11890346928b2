/*
 * Terminal state nodes. The constructor is private, so only the two shared instances exist, and
 * the builder points every closed FSA's open exits at them.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

public class FinalNode extends StateNode {
    public static final FinalNode SUCCESS = new FinalNode(true);
    public static final FinalNode FAILURE = new FinalNode(false);
    
    private boolean success;
    
    private FinalNode(boolean success) {
        this.success = success;
    }
    
    public boolean isFinal() {
        return true;
    }
    
    public boolean isSuccess() {
        return success;
    }
    
    public void accept(StateNodeProcessor processor) {
        processor.process(this);
    }
}
