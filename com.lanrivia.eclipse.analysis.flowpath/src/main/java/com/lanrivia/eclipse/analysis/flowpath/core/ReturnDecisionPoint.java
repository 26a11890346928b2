package com.lanrivia.eclipse.analysis.flowpath.core;

import org.eclipse.jdt.core.dom.Expression;

/**
 * This class represents a decision point where a return value must be
 * returned. It is used to represent any type of return: primitives, objects,
 * null, void, etc.
 * <p>
 * Note that one possible decision could include which value might be returned,
 * but this is not included here. Only the fact that a decision to return some
 * value was taken.
 */
public class ReturnDecisionPoint extends DecisionPoint {

    /**
     * Protected constructor.
     */
    protected ReturnDecisionPoint(Expression expression) {
        super(expression);
    }

    /**
     * Produces a return decision point from an expression.
     *  
     */
    public static ReturnDecisionPoint mustReturn(final Expression expression) {
        // Assignments, casts and parentheses are peeled recursively, so the point records the
        // innermost value expression. For example, (x = (int) (y)) ends at y. A null expression
        // matches none of the checks and reaches the constructor unchanged.
        if (expression instanceof org.eclipse.jdt.core.dom.Assignment)
            return mustReturn(((org.eclipse.jdt.core.dom.Assignment)expression).getRightHandSide());
        if (expression instanceof org.eclipse.jdt.core.dom.CastExpression)
            return mustReturn(((org.eclipse.jdt.core.dom.CastExpression)expression).getExpression());
        if (expression instanceof org.eclipse.jdt.core.dom.ParenthesizedExpression)
            return mustReturn(((org.eclipse.jdt.core.dom.ParenthesizedExpression)expression).getExpression());
         return new ReturnDecisionPoint(expression);
    }

    /*
     * @see com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint#toString()
     */
    public String toString() {
        // The text never includes the returned expression, so every return point prints the same.
        return "return";
    }

    
    /* (non-Javadoc)
     * @see com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint#accept(com.lanrivia.eclipse.analysis.flowpath.core.FlowPathVisitor)
     */
    public void accept(FlowPathVisitor visitor) {
    	// This is a leaf point: visit is always followed directly by endVisit, with nothing
    	// visited in between.
    	visitor.visit(this);
    	visitor.endVisit(this);
    }
}
