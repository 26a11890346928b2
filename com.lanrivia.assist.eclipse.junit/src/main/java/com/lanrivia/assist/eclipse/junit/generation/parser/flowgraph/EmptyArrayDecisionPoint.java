package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import org.eclipse.jdt.core.dom.Expression;

/**
 * This class represents a decision to check whether an array is empty.
 */
public class EmptyArrayDecisionPoint
extends BooleanDecisionPoint
{
    /**
     * Constructs a new decision point.
     *
     * @param  expression  The expression containing the decision point.
     * @param  value       The value of the decision expression that has been
     *                       tested.
     */
    public EmptyArrayDecisionPoint( Expression expression,
                                    boolean    value
                                  )
    {
        // FlowPathBuilder passes true on the paths into an enhanced-for body over an array. It
        // passes false on the paths that skip the body.
        super( expression, value );
    }

    /**
     * This gets a string representation of this object.
     *
     * @return
     *        The string representation of this object.
     */
    public String toString(){
        return new StringBuffer()
                 .append( "{" )
                     .append( getExpression() )
                 .append( "}.isEmpty() == " )
                 .append( !getValue() )
               .toString();
    }
}
