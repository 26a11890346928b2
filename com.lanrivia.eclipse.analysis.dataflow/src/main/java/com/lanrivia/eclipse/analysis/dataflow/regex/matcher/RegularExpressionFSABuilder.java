/*
 * Translates a parsed regular expression tree into a graph of state nodes by visiting it. Each
 * process method leaves a partial FSA in the shared result field: a start node plus the nodes
 * whose success or failure links are still open. Enclosing methods read that result right after
 * each accept call and wire those open links onward. convert finally points the remaining open
 * links at the shared SUCCESS and FAILURE nodes. Every nested accept or convert overwrites result,
 * so callers copy what they need into locals before the next call.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.eclipse.analysis.dataflow.regex.AlternationExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.BackReference;
import com.lanrivia.eclipse.analysis.dataflow.regex.CaptureGroup;
import com.lanrivia.eclipse.analysis.dataflow.regex.CharacterClassExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.CharacterSequenceExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.ConcatenationExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaDefinedPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaDigitPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaISOControlPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaIdentifierIgnorablePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaJavaIdentifierPartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaJavaIdentifierStartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaLetterOrDigitPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaLetterPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaLowerCasePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaMirroredPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaSpaceCharPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaTitleCasePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaUnicodeIdentifierPartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaUnicodeIdentifierStartPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaUpperCasePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.JavaWhitespacePosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchEndOfPreviousMatchExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchInputEndExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchInputNearEndExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchInputStartExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchLineEndExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchLineStartExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchNonWordBoundryExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.MatchWordBoundryExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.NullExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.QuantifiedExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpressionProcessor;
import com.lanrivia.eclipse.analysis.dataflow.regex.SingleCharacterExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.UnicodeBlockPosixExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.UnicodeCategoryPosixExpression;

import java.util.ArrayList;

public class RegularExpressionFSABuilder implements RegularExpressionProcessor {
    /**
     * Struct of (start node, succeess nodes, failure nodes) for each FSA.
     */
    private FSA result;

    /**
     * Builds the FSA for expression and closes it, sending leftover success links to
     * FinalNode.SUCCESS and leftover failure links to FinalNode.FAILURE. Quantified
     * sub-expressions use nested calls, which replace result, so a caller must hold on to any
     * earlier partial FSA first.
     */
    public StateNode convert(RegularExpression expression) {
        expression.accept(this);

        // make all the success and failure nodes final
        setSuccess(result.successNodes, FinalNode.SUCCESS);
        setFailure(result.failureNodes, FinalNode.FAILURE);

        // return the start node
        return result.startNode;
    }

    /**
     * Chains the alternatives through backtracking. For a|b|c, a save node leads to a, and a's
     * failures lead to a backtrack node pointing at the save node, whose success leads to b. b's
     * failures do the same toward c. The success exits of all alternatives are collected, while
     * only c's failures stay open.
     */
    public void process(AlternationExpression expression) {
        RegularExpression[] alternatives = expression.getExpressions();

        int size = alternatives.length;
        // With no alternatives, the result is a single null-expression node that is both the
        // success and the failure exit.
        if (size == 0) {
            result = new FSA(new SimpleExpressionStateNode(NullExpression.DEFAULT));
        } else {
            // process the first alternative (there's got to be at least one)
            alternatives[0].accept(this);

            // add a save node to the beginning
            SaveStateNode startNode = new SaveStateNode();
            // The save node is the alternation's start, so it is visited before any alternative.
            startNode.setSuccess(result.startNode);

            // keep track of the failure nodes
            StateNode[] failureNodes = result.failureNodes;
            ArrayList successNodes = new ArrayList();
            addAll(successNodes, result.successNodes);

            // add in all the other alternatives
            for (int i = 1; i < size; i++) {
                alternatives[i].accept(this);

                // register the backtrack node
                BacktrackNode backtrackNode = new BacktrackNode(startNode);
                // Only the previous alternative's failure exits reach this node; earlier failures
                // already point at their own backtrack node.
                setFailure(failureNodes, backtrackNode);

                // add the next alternative
                backtrackNode.setSuccess(result.startNode);

                // keep track of the successes
                addAll(successNodes, result.successNodes);

                // a failure of this alternative leads on to the next one
                failureNodes = result.failureNodes;
            }

            // The final failure exits are the last alternative's, because every earlier failure
            // was redirected to a backtrack node.
            result = new FSA(startNode,
                             (StateNode[])successNodes.toArray(new StateNode[successNodes.size()]),
                             result.failureNodes);
        }
    }

    /**
     * Leaf expressions become a single SimpleExpressionStateNode whose own success and failure
     * links are the open exits.
     */
    public void process(BackReference expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    /**
     * Wraps the inner FSA between start and end marker nodes. All inner success exits converge on
     * the end node, which becomes the only success exit. The failure exits are the start node,
     * then the inner failures, then the end node, so a single inner node n gives [start, n, end].
     */
    public void process(CaptureGroup expression) {
        StartCaptureGroupNode startNode = new StartCaptureGroupNode(expression);

        expression.getExpression().accept(this);
        startNode.setSuccess(result.startNode);

        EndCaptureGroupNode endNode = new EndCaptureGroupNode(expression);

        setSuccess(result.successNodes, endNode);

        int size = result.failureNodes.length;
        StateNode[] failureNodes = new StateNode[size+2];
        failureNodes[0] = startNode;
        System.arraycopy(result.failureNodes, 0, failureNodes, 1, size);
        failureNodes[size+1] = endNode;

        result = new FSA(startNode,
                         new StateNode[] { endNode },
                         failureNodes);
    }

    public void process(CharacterClassExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(CharacterSequenceExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    /**
     * Delegates to the recursive builder, which also handles quantified elements by folding the
     * rest of the sequence into them.
     */
    public void process(ConcatenationExpression expression) {
        RegularExpression[] expressions = expression.getExpressions();
        
        process(expressions, 0);
    }

    public void process(JavaDefinedPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaDigitPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaIdentifierIgnorablePosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaISOControlPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaJavaIdentifierPartPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaJavaIdentifierStartPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaLetterOrDigitPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaLetterPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaLowerCasePosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaMirroredPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaSpaceCharPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaTitleCasePosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaUnicodeIdentifierPartPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaUnicodeIdentifierStartPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaUpperCasePosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(JavaWhitespacePosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchEndOfPreviousMatchExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchInputEndExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchInputNearEndExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchInputStartExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchLineEndExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchLineStartExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchNonWordBoundryExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(MatchWordBoundryExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(NullExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    /**
     * A quantifier met outside a concatenation gets no trailing FSA; its sub-expression is
     * converted and closed on its own. convert runs before result is assigned, so its overwrite of
     * result does no harm, and the new node is both the only success exit and the only failure
     * exit.
     */
    public void process(QuantifiedExpression expression) {
        result = new FSA(new QuantifiedExpressionStateNode(expression, convert(expression.getExpression()), null));
    }

    public void process(SingleCharacterExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(UnicodeBlockPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }

    public void process(UnicodeCategoryPosixExpression expression) {
        result = new FSA(new SimpleExpressionStateNode(expression));
    }
    
    /**
     * A null array is treated as empty here and in the two link helpers below.
     */
    private void addAll(ArrayList nodeList, StateNode[] nodes) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.length; i++)
            nodeList.add(nodes[i]);
    }
    
    private void setSuccess(StateNode[] nodes, StateNode toRegister) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].setSuccess(toRegister);
        }
    }
    
    private void setFailure(StateNode[] nodes, StateNode toRegister) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].setFailure(toRegister);
        }
    }
    
    /**
     * Builds the concatenation of expressions from startAt on. Plain elements are chained: each
     * element's success exits lead to the next element's start, and failure exits accumulate. A
     * quantified element ends the chain instead: everything after it is built into a closed
     * trailing FSA held by a QuantifiedExpressionStateNode, which is appended last. Example a b*
     * c: a's success goes to Q(b*, [b], [c]), the success exits are [Q] and the failure exits are
     * [a, Q].
     */
    private void process(RegularExpression[] expressions, int startAt) {
        int size = expressions.length;
        
        // This is reached for an empty concatenation, or when a quantified element is last and
        // leaves an empty trailing part.
        if (startAt >= size) {
            result = new FSA(new SimpleExpressionStateNode(NullExpression.DEFAULT));
            return;
        }
        
        RegularExpression current = expressions[startAt];
        // With a leading quantifier, the result is just the quantified node, which is itself both
        // the success and the failure exit.
        if (current instanceof QuantifiedExpression) {
            QuantifiedExpression quantifiedExpression = (QuantifiedExpression)current;
            // The sub-expression is converted before the rest is built, because both calls
            // overwrite result and this start node must be held first.
            StateNode quantifiedFSA = convert(quantifiedExpression.getExpression());
           
            process(expressions, startAt+1); // process(expressions[startAt+1:]):
            
            // make all the success and failure nodes final
            setSuccess(result.successNodes, FinalNode.SUCCESS);
            setFailure(result.failureNodes, FinalNode.FAILURE);
            
            // add a quantified node in front
            result = new FSA(new QuantifiedExpressionStateNode(quantifiedExpression, quantifiedFSA, result.startNode));
            return;
        }
        
        // process the first expression
        current.accept(this);
        // These are saved before the loop, because each later element replaces result.
        StateNode startNode = result.startNode;
        StateNode[] successNodes = result.successNodes;
        ArrayList failureNodes = new ArrayList();
        addAll(failureNodes, result.failureNodes);
        
        // Example ab with nodes A and B: A's success goes to B, the success exits are [B], and the
        // failure exits are [A, B].
        for (int i = startAt+1; i < size; i++) {
            // process the next expression
            current = expressions[i];
            
            if (current instanceof QuantifiedExpression) {
                QuantifiedExpression quantifiedExpression = (QuantifiedExpression)current;
                StateNode quantifiedFSA = convert(quantifiedExpression.getExpression());
               
                process(expressions, i+1); // process(expressions[i+1:]):
                
                // make all the success and failure nodes final
                setSuccess(result.successNodes, FinalNode.SUCCESS);
                setFailure(result.failureNodes, FinalNode.FAILURE);
                
                // add a quantified node in front
                StateNode toAdd = new QuantifiedExpressionStateNode(quantifiedExpression, quantifiedFSA, result.startNode);
                
                // register with previous nodes
                setSuccess(successNodes, toAdd);
                // The quantified node's own failure link stays open for the enclosing FSA, so it
                // joins the failure exits.
                failureNodes.add(toAdd);
                
                // finished!
                result = new FSA(startNode,
                                 new StateNode[] { toAdd },
                                 (StateNode[])failureNodes.toArray(new StateNode[failureNodes.size()]));
                
                return;                
            }
            
            current.accept(this);

            // register previous case to move to the start node
            setSuccess(successNodes, result.startNode);
            
            // move to this case's success nodes
            successNodes = result.successNodes;
            
            // keep track of the failure nodes
            addAll(failureNodes, result.failureNodes);
        }
        
        // The success exits are those of the last element processed, or the first element's when
        // it was the only one. The failure exits are gathered from every element.
        result = new FSA(startNode,
                         result.successNodes,
                         (StateNode[])failureNodes.toArray(new StateNode[failureNodes.size()]));
    }
    
    // struct to hold fsa pieces
    private static class FSA {
        private StateNode startNode;
        private StateNode[] successNodes;
        private StateNode[] failureNodes;
                
        /**
         * A single node serves as the start, the only success exit and the only failure exit, with
         * both arrays the same object. Its own success and failure links are the ones wired later.
         */
        public FSA(StateNode toUse) {
            this.startNode = toUse;
            this.successNodes = this.failureNodes = new StateNode[] { toUse };
        }
        
        public FSA(StateNode startNode, StateNode[] successNodes, StateNode[] failureNodes) {
            this.startNode = startNode;
            this.successNodes = successNodes;
            this.failureNodes = failureNodes;
        }
    }
}
