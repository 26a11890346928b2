/*
 * Base for expressions that can receive a value, such as field access, whose assign evaluates the
 * given expression and stores the result.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;

public abstract class LeftHandSideExpression extends ExecutableExpression {

	//-----
	// Execution
	//-----
	public abstract ExecutionResult assign(ExecutableExpression expression, ExecutionContext context) throws ExecutionException;
}
