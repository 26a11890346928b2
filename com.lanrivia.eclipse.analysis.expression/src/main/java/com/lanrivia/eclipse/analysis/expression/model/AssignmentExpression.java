/*
 * Models a single assignment of one expression to a left-hand side, printed as lhs = rhs and run
 * by handing the unevaluated right side to the left side's assign method. The constructor rejects
 * nulls, chained assignments and expression sequences. copyReplacing rebuilds through that same
 * constructor, so a replacement that breaks those rules throws IllegalArgumentException instead of
 * producing a copy. The expression's type is taken from the left side.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.util.List;

public class AssignmentExpression extends ExecutableExpression {
	private LeftHandSideExpression leftHandSide;
	private ExecutableExpression rightHandSide;

	public AssignmentExpression(LeftHandSideExpression leftHandSide, ExecutableExpression rightHandSide) {
		super();

		if (leftHandSide == null)
			throw new IllegalArgumentException("Left-hand side of assignment cannot be null");
		if (rightHandSide == null)
			throw new IllegalArgumentException("Right-hand side of assignment cannot be null");
		if (rightHandSide instanceof AssignmentExpression)
			throw new IllegalArgumentException("Nested assignments are not supported");
		// Sequences are refused here, and the message points callers at assignTo for that case.
		if (rightHandSide instanceof ExpressionSequence)
			throw new IllegalArgumentException("Should have used assignTo");

		this.leftHandSide = leftHandSide;
		this.rightHandSide = rightHandSide;
	}

	/**
	 * The type of the whole assignment is whatever the left side reports, regardless of the right
	 * side's type.
	 */
	public TypeExpression getType() {
		return getLeftHandSide().getType();
	}

	public LeftHandSideExpression getLeftHandSide() {
		return leftHandSide;
	}
	public ExecutableExpression getRightHandSide() {
		return rightHandSide;
	}

	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		LeftHandSideExpression newLeftHandSide = (LeftHandSideExpression)leftHandSide.copyReplacing(existing, replacement);
		ExecutableExpression newRightHandSide = rightHandSide.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);

		if ((newLeftHandSide == leftHandSide) && (newRightHandSide == rightHandSide) && !assertionCopy.copyRequired())
			return this;

		AssignmentExpression copy = new AssignmentExpression(newLeftHandSide, newRightHandSide);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}

	public void writeOn(CodeWriter writer, CompilationContext context) {
		// A variable on the left is preceded by its type, so the output reads as a declaration
		// such as int count = 0; other left sides print without a type.
		if (leftHandSide instanceof VariableAccessExpression) {
			((VariableAccessExpression)leftHandSide).getType().writeOn(writer, context);
			writer.print(' ');
		}
		leftHandSide.writeOn(writer, context);
		writer.print(" = ");
		rightHandSide.writeOn(writer, context);
	}

	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			leftHandSide.accept(visitor);
			rightHandSide.accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);
	}

	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		try {
			// The right side is passed unevaluated, so the left side decides when and how it is
			// evaluated. Other exceptions are wrapped with the single-argument ExecutionException
			// constructor, unlike the two-argument wrapping in the array expressions.
			return leftHandSide.assign(rightHandSide, context);
		} catch (ExecutionException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new ExecutionException(exception);
		}
	}

	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		leftHandSide.addAllCommentsTo(comments);
		rightHandSide.addAllCommentsTo(comments);
	}

	protected void writeDebugString(StringBuffer buffer) {
		leftHandSide.writeDebugString(buffer);
		buffer.append(" = ");
		rightHandSide.writeDebugString(buffer);
	}
}
