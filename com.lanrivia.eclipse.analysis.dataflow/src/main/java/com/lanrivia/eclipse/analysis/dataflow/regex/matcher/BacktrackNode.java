/*
 * Holds a link back to the SaveStateNode at an alternation's start. The builder places one of
 * these between each pair of alternatives.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

public class BacktrackNode extends StateNode {
    private SaveStateNode saveNode;
    
    public BacktrackNode(SaveStateNode saveNode) {
        this.saveNode = saveNode;
    }
    
    public SaveStateNode getSaveNode() {
        return saveNode;
    }
    
    public void accept(StateNodeProcessor processor) {
        processor.process(this);
    }    
}
