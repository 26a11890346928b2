package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

/**
 * Represents an Java THIS keyword expression that appears in a compilation unit
 * source file.
 */
public class ThisKeywordExpression extends ExecutableExpression {

	/**
	 * Used only as the static type reported by getType; execution does not read it.
	 */
	private TypeExpression type ;
/**
 * Create a ThisKeywordExpression for the given type.
 */
public ThisKeywordExpression( TypeExpression type) {
	this.type = type ;
}
/**
 * Return the type of expression.
 */
public TypeExpression getType() {
	return this.type ;
}
/**
 * Return a copy of the receiver, with references to <code>existing</code>
 * replaced with references to <code>replacement</code>.
 */
public ExecutableExpression copyReplacing(
		ExecutableExpression existing, ExecutableExpression replacement) {
	// Returns the replacement when the receiver is existing itself, otherwise the receiver.
	if ( this == existing)
		return replacement ;
	return this ;
}
/**
 * Write source code which represents the receiver on
 * the given output writer, using the given compilation context
 * to resolve package-less names.
 */
public void writeOn( CodeWriter writer, CompilationContext context) {
	writer.print( "this") ;
}
/**
 * Entry point for the Visitor pattern.
 */
public void accept( ExpressionVisitor visitor) {
	visitor.preVisit( this) ;

	// There are no children, so the result of visit is not used.
	visitor.visit( this) ;
	visitor.endVisit( this) ;

	visitor.postVisit( this) ;
}
/**
 * Execute this expression. If the receiver represents a method invocation,
 * field reference or array access, the resulting reference will actually
 * be a reference to a captured field so that it doesn't actually effect
 * the running application for this sub-expression.
 */
public ExecutionResult execute( ExecutionContext context) throws ExecutionException {
	// The value comes from the execution context, not from the stored type.
	return context.getThis() ;
}
/**
 * Helper method which adds something that represents
 * the receiver to the given StringBuffer.
 */
protected void writeDebugString( StringBuffer buffer) {
	buffer.append( "this") ;
}
}
