package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

/**
 * A type expression for a type defined in a wildcard
 */
public class WildcardTypeExpression extends TypeExpression {

	/**
	 * A null bound means the unbounded "?" wildcard.
	 */
	private TypeExpression bound;

/**
 * WildcardTypeExpression constructor
 * 
 * @param bound the bound of the wildcard or null for the '?' wildcard.
 */
protected WildcardTypeExpression(TypeExpression bound) {
	super();
	this.bound= bound;
}
/**
 * Answer the bound of the wildcard
 * 
 * @return TypeExpression the bound of the wildcard or null for the '?' wildcard.
 */
public TypeExpression getBound() {
	return bound;
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.TypeExpression#getPackageName()
 */
public String getPackageName() {
	return null;
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.TypeExpression#getTypeName()
 */
public String getTypeName() {
	// The type name is empty. The printable form comes from getTypeName(CompilationContext).
	return "";
}
/**
 * Answer the name of the type being represented.
 * 
 * @return the name of the type being represented.
 */
public String getTypeName(CompilationContext context) {
	if (bound == null) {
		return "?";
	} else {
		StringBuffer buffer= new StringBuffer();
		buffer.append("? extends ");
		buffer.append(bound.getTypeName(context));
		return buffer.toString();
	}
}
/**
 * Answer the fully qualified name of the type being represented.
 * 
 * @return String the name.
 */
public String getFullyQualifiedName() {
	if (bound == null) {
		return "?";
	} else {
		StringBuffer buffer= new StringBuffer();
		buffer.append("? extends ");
		buffer.append(bound.getFullyQualifiedName());
		return buffer.toString();
	}
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#copyReplacing(ExecutableExpression, ExecutableExpression)
 */
public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
	if (this == existing)
		return replacement;
	// A null bound stays null.
	TypeExpression newBoundType= bound == null ? null : (TypeExpression) bound.copyReplacing(existing, replacement);
	ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
	if (newBoundType == bound && !assertionCopy.copyRequired()) {
		return this;
	}
	WildcardTypeExpression copy = new WildcardTypeExpression(newBoundType);
	copy.setSymbolicName(getSymbolicName());
	copy.setComment(getComment());
	copy.addAssertionValues(assertionCopy.getResult());
	return copy;
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#writeOn(CodeWriter, CompilationContext)
 */
public void writeOn(CodeWriter writer, CompilationContext context) {
	if (bound == null) {
		writer.print('?');
	} else {
		writer.print("? extends ");
		bound.writeOn(writer, context);
	}
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.TypeExpression#writeRawOn(CodeWriter, CompilationContext)
 */
public void writeRawOn(CodeWriter writer, CompilationContext context) {
	// Requires a bound. The raw form is the bound's raw form, so "? extends List<String>" is
	// written as "List".
	bound.writeRawOn(writer, context);
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#accept(ExpressionVisitor)
 */
public void accept(ExpressionVisitor visitor) {
	visitor.preVisit(this);
	boolean visitChildren = visitor.visit(this);
	// The bound is visited only when one is present.
	if (visitChildren && bound != null) {
		bound.accept(visitor);
	}
	visitor.endVisit(this);
	visitor.postVisit(this);	
}
/**
 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#execute(ExecutionContext)
 **/
public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
	// A wildcard has no runtime class, so execution always fails with an ExecutionException
	// wrapping an IllegalStateException.
	throw new ExecutionException(new IllegalStateException("Cannot execute a wildcard type"));
}
protected void writeDebugString(StringBuffer buffer) {
	if (bound == null) {
		buffer.append('?');
	} else {
		buffer.append("? extends ");
		bound.writeDebugString(buffer);
	}
}
}
