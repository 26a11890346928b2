/*
 * Pairs a quantified expression with two separately closed FSAs: one for the repeated
 * sub-expression and one for whatever follows it in a concatenation. The trailing FSA is null when
 * the quantifier was built outside a concatenation. Visitors reach the node through accept.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.eclipse.analysis.dataflow.regex.QuantifiedExpression;

public class QuantifiedExpressionStateNode extends StateNode {
    private QuantifiedExpression expression;
    private StateNode quantifiedFSA;
    private StateNode trailingFSA;
    
    public QuantifiedExpressionStateNode(QuantifiedExpression expression, StateNode quantifiedFSA, StateNode trailingFSA) {
        this.expression = expression;
        this.quantifiedFSA = quantifiedFSA;
        this.trailingFSA = trailingFSA;
    }
    
    public QuantifiedExpression getExpression() {
        return expression;
    }
    
    public StateNode getQuantifiedFSA() {
        return quantifiedFSA;
    }
    
    public StateNode getTrailingFSA() {
        return trailingFSA;
    }
    
    public void accept(StateNodeProcessor processor) {
        processor.process(this);
    }
}
