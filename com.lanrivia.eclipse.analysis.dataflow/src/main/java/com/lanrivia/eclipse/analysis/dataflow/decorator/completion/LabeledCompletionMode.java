package com.lanrivia.eclipse.analysis.dataflow.decorator.completion;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * An abstract completion mode object for completions associated with a label.
 * 
 * @see BreakCompletionMode
 * @see ContinueCompletionMode
 */
public abstract class LabeledCompletionMode extends AbruptCompletionMode {
    private String label;

    /**
     * Construct an instance of the receiver.
     */
    LabeledCompletionMode(String label) { this.label = label; }

    //=================
    // Instance Access
    //=================

    /**
     * Answer the label associated with this completion mode.
     * 
     * @return String
     */
    public String getLabel() { return this.label; }

    //============
    // Testing
    //============

    /**
     * Answer whether this completion mode is targeted at the given statement.
     * 
     * @param node Statement
     * @return boolean
     */
    public boolean isTargetedAt(Statement node) {
        // A null label comes from an unlabeled statement and matches every statement passed in.
        if(this.label == null) return true;
        ASTNode parent = node.getParent();
        // Only labels directly wrapping the node count. For "a: b: while(...)" both a and b match,
        // but the search stops at the first parent that is not a LabeledStatement.
        while(parent instanceof LabeledStatement) {
            if(((LabeledStatement)parent).getLabel().getIdentifier().equals(this.label)) return true;
            parent = parent.getParent();
        }
        return false;
    }
}
