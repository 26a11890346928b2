/*
 * Collects each VariableAccessExpression met while walking an ExecutableExpression tree into the
 * inherited set and returns them as an array; gatherVariables does creating a gatherer, the walk
 * and the read in one call.
 */
package com.lanrivia.assist.eclipse.junit.model.util;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.util.Set;

public class VariableGatherer extends ExpressionSetGatherer {
    
    public static VariableAccessExpression[] gatherVariables(ExecutableExpression expression) {
        VariableGatherer gatherer = new VariableGatherer();
        expression.accept(gatherer);
        return gatherer.getVariables();
    }
    
    public VariableGatherer() {
        super();
    }
    
    public VariableAccessExpression[] getVariables() {
        Set resultSet = getResultSet();
        return (VariableAccessExpression[]) resultSet.toArray(new VariableAccessExpression[resultSet.size()]);
    }
    
    /**
     * Returning true lets the walk continue into this node's children.
     */
    public boolean visit(VariableAccessExpression expression) {
        addResult(expression);
        return true;
    }
}
