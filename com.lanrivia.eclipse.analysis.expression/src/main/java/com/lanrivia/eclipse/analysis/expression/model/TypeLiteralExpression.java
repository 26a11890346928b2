/*
 * Wraps a single TypeExpression and presents it as a class literal such as Runnable.class. Writing
 * and debug output print the type followed by ".class", execution hands off entirely to the type
 * expression, and visitors and comment collection descend into that one child. copyReplacing
 * rebuilds the node only when the type or its assertion values change.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.util.List;

/**
 * A <code>TypeLiteralExpression</code> represents a class literal like
 * <code>Runnable.class</code>.
 */
public class TypeLiteralExpression extends ExecutableExpression {

	/**
	 * The only child node; every operation except isPrimary reads or delegates to it.
	 */
	private TypeExpression type;
	
	/**
	 * Construct a new TypeLiteralExpression.
	 * 
	 * @param type the type of the type result
	 */
	public TypeLiteralExpression(TypeExpression type) {
		this.type = type;
	}
	
	/**
	 * This is a primary expression.
	 */
	public boolean isPrimary() {
		return true;
	}
	
	/**
	 * Answer the type of the literal.
	 * 
	 * @return the type of the literal.
	 */
	public TypeExpression getType() {
		return type;
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#copyReplacing(ExecutableExpression, ExecutableExpression)
	 */
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		// This identity check comes first, so replacing this node itself never descends into its
		// type.
		if (this == existing) {
			return replacement;
		}
		TypeExpression newType = (TypeExpression) type.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		// Returning the same instance when nothing changed lets unchanged subtrees stay shared
		// between copies.
		if (newType == type && !assertionCopy.copyRequired()) {
			return this;
		}
		// The copy carries over the symbolic name, the comment and the rebuilt assertion values,
		// so only the type differs.
		TypeLiteralExpression copy = new TypeLiteralExpression(newType);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#writeOn(CodeWriter, CompilationContext)
	 */
	public void writeOn(CodeWriter writer, CompilationContext context) {
		// This uses the raw form of the type, since a class literal such as List.class takes no
		// type arguments.
		type.writeRawOn(writer, context);
		writer.print(".class");
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#accept(ExpressionVisitor)
	 */
	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		// Children are skipped when visit returns false, but endVisit and postVisit still run.
		if (visitChildren) {
			type.accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);	
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#execute(ExecutionContext)
	 **/
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		// The result is whatever the type expression produces, with no wrapping of its own.
		return type.execute(context);
	}
	
	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#addAllCommentsTo(List)
	 */
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		type.addAllCommentsTo(comments);
	}

	protected void writeDebugString(StringBuffer buffer) {
		type.writeDebugString(buffer);
		buffer.append(".class");
	}
}
