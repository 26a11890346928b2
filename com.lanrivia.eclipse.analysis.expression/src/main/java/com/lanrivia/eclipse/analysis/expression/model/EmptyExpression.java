/*
 * Provides the single shared empty expression, which prints nothing, has no type and no children,
 * and evaluates to a normal completion whose type and value are both null. No instance can be
 * created outside the class, so an identity comparison with getInstance() identifies it.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

public class EmptyExpression extends ExecutableExpression {
	private static final EmptyExpression UniqueInstance = new EmptyExpression();

	private EmptyExpression() {
		super();
	}

	public static EmptyExpression getInstance() {
		return UniqueInstance;
	}

	public boolean isPrimary() {
		return true;
	}
	public TypeExpression getType() {
		return null;
	}
	/**
	 * Reports false even though execution yields a null value.
	 */
	public boolean isNull() {
		return false;
	}

	/**
	 * Returns the replacement when this is the expression being replaced, otherwise itself.
	 */
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		return (this == existing ? replacement : this);
	}

	public void writeOn(CodeWriter writer, CompilationContext context) {
	}

	/**
	 * The result of visit is ignored because there are no children to skip.
	 */
	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		visitor.visit(this);
		visitor.endVisit(this);
		visitor.postVisit(this);
	}

	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		return ExecutionResult.normalCompletion(null, null);
	}

	protected void writeDebugString(StringBuffer buffer) {
		buffer.append("<empty>");
	}
}
