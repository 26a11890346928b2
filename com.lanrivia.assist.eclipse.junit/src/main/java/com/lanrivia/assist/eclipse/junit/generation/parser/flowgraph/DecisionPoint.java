package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import org.eclipse.jdt.core.dom.Expression;

/**
 * This is a super-class for classes that represent expressions that cause
 * a program to branch at a particular decision point depending upon the
 * results of the expression.
 */
public abstract class DecisionPoint
{
    /**
     * The expression used to decide how the program will flow.  For example,
     * in an if-statement, the expression represents the condition of the
     * if-statement.
     */
    private Expression expression;

    /**
     * Constructs a new decision point for the specified expression.
     *
     * @param  expression  The expression that controls whether a decision
     *                       is made.
     */
    public DecisionPoint( Expression expression )
    {
        // Held by reference, so several decision points on different paths may name the same
        // expression node.
        this.expression = expression;
    }

    /**
     * This will get the expression that creates the decision point.  For
     * example, in an if-statement, the expression is the condition of the
     * if-statement.
     *
     * @return  The expression used to make the decision.
     */
    public Expression getExpression()
    {
        return expression;
    }

    /**
     * This gets a string representation of this object.
     *
     * @return
     *        The string representation of this object.
     */
    public String toString(){
        // Renders as {expression}. Subclasses append the value tested, as in {x} == true.
        return new StringBuffer()
                 .append( "{" ).append( expression ).append( "}" )
               .toString();
    }
}
