package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import org.eclipse.jdt.core.dom.Expression;

/**
 * This specifies that the value of an expression must be a particular
 * value.
 */
public class ValueDecisionPoint
extends DecisionPoint
{
    /**
     * The value that the expression must have in order for the decision
     * to be true.
     */
    private Expression value;

    /**
     * Constructs a new decision point.
     *
     * @param  expression  The expression that controls whether a decision
     *                       is made.
     * @param  value       The value that the expression must have in order
     *                       for the decision to be true.
     */
    public ValueDecisionPoint( Expression expression,
                               Expression value
                             )
    {
        super( expression );
        // FlowPathBuilder passes the expression of a switch case label, so for case 3 the point
        // reads {x} == 3.
        this.value = value;
    }

    /**
     * This gets the value that the expression being tested must have in
     * order to reach the decision point.
     *
     * @return  The value.
     */
    public Expression getValue(){
        return value;
    }

    /**
     * This gets a string representation of this object.
     *
     * @return
     *        The string representation of this object.
     */
    public String toString(){
        return new StringBuffer()
                 .append( "{" ).append( getExpression() ).append( "}" )
                 .append( " == " )
                 .append( value )
               .toString();
    }
}
