package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.PrefixExpression;

/**
 * This is an expression that either must be true or must be false.
 */
public class BooleanDecisionPoint
extends DecisionPoint
{
    /**
     * The value of the decision expression that has been tested.
     */
    private boolean value;

    /**
     * Constructs a new decision point.
     *
     * @param  expression  The expression containing the decision point.
     * @param  value       The value of the decision expression that has been tested.
     */
    protected BooleanDecisionPoint( Expression expression,
                                    boolean    value
                                  )
    {
        // Protected: outside this package only subclasses can call it. Other callers use
        // mustBeTrue and mustBeFalse, which strip leading negations first.
        super( expression );
        this.value = value;
    }

    /**
     * This creates a decision point causing the specified expression to
     * resolve to <b>true</b>.
     *
     * @param  expression  The expression that must be <b>true</b>.
     *
     * @return  The created decision point.
     */
    public static BooleanDecisionPoint mustBeTrue( Expression expression )
    {
        // If this is a "not", then let the sub-expression create a false
        // decision point.
        if ( expression instanceof PrefixExpression ) {
            PrefixExpression prefixExpression = (PrefixExpression)expression;

            // Each NOT flips the required value and recurses on the operand. So mustBeTrue(!!x)
            // ends as {x} == true and mustBeTrue(!x) as {x} == false. A parenthesized operand such
            // as !(!x) stops the unwrapping, because that operand is a ParenthesizedExpression.
            if ( prefixExpression.getOperator() == PrefixExpression.Operator.NOT ) {
                return mustBeFalse( prefixExpression.getOperand() );
            }
        }

        // Other prefix operators, and every non-prefix expression, are kept whole as the tested
        // expression.
        return new BooleanDecisionPoint( expression, true );
    }

    /**
     * This creates a decision point causing the specified expression to
     * resolve to <b>false</b>.
     * <p>
     * If the supplied expression is a "not", then a decision point of the
     * sub-expression being true is created instead.
     *
     * @param  expression  The expression that must be <b>false</b>.
     *
     * @return  The created decision point.
     */
    public static BooleanDecisionPoint mustBeFalse( Expression expression )
    {
        // If this is a "not", then let the sub-expression create a true
        // decision point.
        if ( expression instanceof PrefixExpression ) {
            PrefixExpression prefixExpression = (PrefixExpression)expression;

            if ( prefixExpression.getOperator() == PrefixExpression.Operator.NOT ) {
                return mustBeTrue( prefixExpression.getOperand() );
            }
        }

        return new BooleanDecisionPoint( expression, false );
    }

    /**
     * This will get the value of the decision expression that is tested
     * by this decision point.
     *
     * @return  The value of the expression.
     */
    public boolean getValue(){
        return value;
    }

    /**
     * This gets a string representation of this object.
     *
     * @return
     *        The string representation of this object.
     */
    public String toString(){
        // Example output: {a > b} == false.
        return new StringBuffer()
                 .append( "{" )
                     .append( getExpression() )
                 .append( "} == " )
                 .append( value )
               .toString();
    }
}
