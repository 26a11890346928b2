package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Expression;

/**
 * This class represents a decision point where an expression must be equal to
 * some value. Expected values are represented by Expression objects holding any
 * expression (such as a local value, method call, etc).
 * <p>
 * This class is meant to be used for all primitive and for String comparisons.
 * It must not be used in any other object comparisons unless the "equals"
 * method for said class will only evaluate to true when just the values of all
 * fields comprising the class are the same.
 */
public class ValueDecisionPoint extends DecisionPoint {
    /**
     * The value to use in this decision point.
     */
    private Expression value;

    /**
     * Protected constructor.
     */
    protected ValueDecisionPoint(Expression expression, Expression value) {
        super(expression);
        this.value = value;
    }

    /**
     * Produces a value decision point from two expressions.
     *  
     */
    public static ValueDecisionPoint mustBeEqual(final Expression expression,
            final Expression value) {
        // Only the compared expression is unwrapped through assignments, casts and parentheses;
        // the expected value is passed on as given. For example, mustBeEqual((s = (String) t), v)
        // yields a point comparing t with v.
        if (expression instanceof org.eclipse.jdt.core.dom.Assignment)
            return mustBeEqual(((org.eclipse.jdt.core.dom.Assignment)expression).getRightHandSide(), value);
        if (expression instanceof org.eclipse.jdt.core.dom.CastExpression)
            return mustBeEqual(((org.eclipse.jdt.core.dom.CastExpression)expression).getExpression(), value);
        if (expression instanceof org.eclipse.jdt.core.dom.ParenthesizedExpression)
            return mustBeEqual(((org.eclipse.jdt.core.dom.ParenthesizedExpression)expression).getExpression(), value);
        return new ValueDecisionPoint(expression, value);
    }

    /**
     * Gets the value expression.
     * 
     * @return the value expression.
     */
    public Expression getValue() {
        return value;
    }

    /*
     * @see com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint#toString()
     */
    public String toString() {
        // Renders as "{expression} == value", with the braces marking the expression side.
        return new StringBuffer("{").append(getExpression()).append("} == ")
                .append(value).toString();
    }

    
    /* (non-Javadoc)
     * @see com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint#accept(com.lanrivia.eclipse.analysis.flowpath.core.FlowPathVisitor)
     */
    public void accept(FlowPathVisitor visitor) {
    	// This is a leaf point: visit is always followed directly by endVisit, with no children in
    	// between.
    	visitor.visit(this);
    	visitor.endVisit(this);
    }
}
