package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.Expression;

/**
 * This specifies that the value of an expression must not be any of the
 * specified values.
 */
public class NotAnyDecisionPoint
extends DecisionPoint
{
    /**
     * This will hold all of the values that are not allowed for the expression.
     */
    private Expression disallowedValues[];

    /**
     * Constructs a new decision point with the specified list of disallowed
     * values for the given expression.
     *
     * @param  expression
     *        The expression that controls whether a decision is made.
     *
     * @param  disallowedValues
     *        The values that the expression must not be in order to reach
     *        the decision point.
     */
    public NotAnyDecisionPoint( Expression     expression,
                                Expression     disallowedValues[]
                              )
    {
        super( expression );
        // The array is kept by reference. An empty array, as for a default in a switch with no
        // other cases, excludes no value.
        this.disallowedValues = disallowedValues;
    }

    /**
     * Constructs a new decision point with the specified list of disallowed
     * values for the given expression.
     *
     * @param  expression
     *        The expression that controls whether a decision is made.
     *
     * @param  disallowedValues
     *        The values that the expression must not be in order to reach
     *        the decision point.
     */
    public NotAnyDecisionPoint( Expression  expression,
                                ArrayList   disallowedValues
                              )
    {
        // toArray copies the list's current contents into a new array, so values added to the list
        // afterwards are not seen.
        this( expression, (Expression[])disallowedValues.toArray( new Expression[ disallowedValues.size() ] ) );
    }

    /**
     * This gets a string representation of this object.
     *
     * @return
     *        The string representation of this object.
     */
    public String toString(){
        StringBuffer buffer = new StringBuffer();

        buffer.append( "{" ).append( getExpression() ).append( "} != {" );

        // Example: {x} != {1, 2}. An empty set renders as {x} != {}.
        for( int i=0; i<disallowedValues.length; i++ ){
            if ( i > 0 ) buffer.append( ", " );

            buffer.append( disallowedValues[ i ] );
        }

        buffer.append( "}" );

        return buffer.toString();
    }
}
