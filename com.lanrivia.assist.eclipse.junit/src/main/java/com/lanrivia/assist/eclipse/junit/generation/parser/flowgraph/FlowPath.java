package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

/**
 * This associates the expression decisions that must be true with a particular
 * node in a flow graph.  Since flow graphs are directed graphs, the expressions
 * that can affect the flow are only those that preceed the node in graph.  This
 * is represented as a reverse path through the graph offering the ability to
 * determine what needs to be true to analyze different branches.
 */
public class FlowPath
{
    /**
     * All decisions points that can affect the flow of the node associated
     * with this flow path.
     */
    private DecisionPoint decisions[];

    /**
     * Constructs a new flow path containing the specified decision points.
     *
     * @param  decisions  All decisions that can affect the flow of the node
     *                      associated with the flow path.
     */
    public FlowPath( DecisionPoint decisions[] )
    {
        // The array is kept by reference, not copied. As built by FlowPathBuilder, index 0 holds
        // the earliest decision met on the way to the node and the last index the most recent one.
        this.decisions = decisions;
    }

    /**
     * This will get all decisions that can affect the flow of the node
     * associated with the flow path.
     *
     * @return  The decision points.
     */
    public DecisionPoint[] getDecisionPoints()
    {
        return decisions;
    }

    /**
     * This will create a new flow path with the decisions of this flow path
     * preceeded by the given decision point.
     *
     * @param  preceedingDecision  The decision to preceed the decisions of
     *                               this flow path.
     *
     * @return  The new flow path.
     */
    public FlowPath prefixedBy( DecisionPoint preceedingDecision )
    {
        // Builds a new array one longer, with the given decision first, and leaves this path
        // unchanged. Example: [a, b] prefixed by p gives [p, a, b], and an empty path gives [p].
        int oldCount = decisions.length;
        DecisionPoint newDecisions[] = new DecisionPoint[ oldCount + 1 ];

        newDecisions[ 0 ] = preceedingDecision;
        System.arraycopy( decisions, 0, newDecisions, 1, oldCount );

        return new FlowPath( newDecisions );
    }

    /**
     * This will get a string respresentation of the flow path useful for
     * debugging.
     *
     * @return  The string respresentation of the flow path.
     */
    public String toString()
    {
        PrintStringWriter writer = new PrintStringWriter();

        // One decision per line. A path with no decisions gives an empty string.
        for( int i=0; i<decisions.length; i++ ){
            writer.println( decisions[ i ] );
        }

        return writer.toString();
    }
}
