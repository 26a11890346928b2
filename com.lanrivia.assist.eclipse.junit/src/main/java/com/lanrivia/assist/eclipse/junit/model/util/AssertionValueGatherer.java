/*
 * Collects the assertion values of each expression reached while walking an ExecutableExpression
 * tree into the inherited set, so a value shared by several expressions is kept once, and
 * getValues hands them back as an array after the walk.
 */
package com.lanrivia.assist.eclipse.junit.model.util;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.Set;

public class AssertionValueGatherer extends ExpressionSetGatherer {

    public AssertionValueGatherer() {
        super();
    }

    public ExecutableExpression[] getValues() {
        Set resultSet = getResultSet();
        return (ExecutableExpression[]) resultSet.toArray(new ExecutableExpression[resultSet.size()]);
    }
    
    public void preVisit(ExecutableExpression expression) {
        if(expression.hasAssertionValues()) {
            ExecutableExpression[] values = expression.getAssertionValues();
            for(int i = 0; i < values.length; i++)
                addResult(values[i]);
        }
    }
}
