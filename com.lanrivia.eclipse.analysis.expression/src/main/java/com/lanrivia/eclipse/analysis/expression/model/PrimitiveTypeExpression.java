package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

/**
 * Represents a Java type expression that describes a primitive type
 * (boolean, char, byte, short, int, long, float, double, void).
 */
public class PrimitiveTypeExpression extends TypeExpression {

	/**
	 * Holds the keyword exactly as given; nothing here checks it.
	 */
	private String typeName ;
/**
 * Create a PrimitiveTypeExpression for the given type.
 */
protected PrimitiveTypeExpression( String typeName) {
	this.typeName = typeName ;
}
/**
 * Returns the type's package name if it exits, otherwise <code>null</code>.
 * For a type such as int, the package name is null.
 */
public String getPackageName() {
	// Primitive types have no package, so this is always null.
	return null ;
}
/**
 * Returns the type name.
 * For a type such as int, the type name is "int".
 */
public String getTypeName() {
	return this.typeName ;
}
/**
 * Return the name of this type, using the given unqualified name
 * resolver to determine when the package name of the type is needed.
 * For a type such as int, the type name is "int".
 */
public String getTypeName( CompilationContext context) {
	return this.typeName ;
}
/**
 * Return the fully qualified name of this type.
 * For a type such as int, the fully qualified type name is "int".
 */
public String getFullyQualifiedName() {
	return this.typeName ;
}
/**
 * Return the default value for this type.
 */
public Object getDefaultValue() {
	// Boxed zero or false for each primitive; "void" and any unknown name fall through to null.
	if (this.typeName.equals( "boolean")) {
		return Boolean.FALSE ;
	}
	if (this.typeName.equals( "byte")) {
		return new Byte( (byte) 0) ;
	}
	if (this.typeName.equals( "char")) {
		return new Character( (char) 0) ;
	}
	if (this.typeName.equals( "short")) {
		return new Short( (short) 0) ;
	}
	if (this.typeName.equals( "int")) {
		return new Integer( 0) ;
	}
	if (this.typeName.equals( "long")) {
		return new Long( (long) 0) ;
	}
	if (this.typeName.equals( "float")) {
		return new Float( (float) 0) ;
	}
	if (this.typeName.equals( "double")) {
		return new Double( (double) 0) ;
	}
	return null ;
}
/**
 * Return a copy of the receiver, with references to <code>existing</code>
 * replaced with references to <code>replacement</code>.
 */
public ExecutableExpression copyReplacing(
		ExecutableExpression existing, ExecutableExpression replacement) {
	// Replaced only when existing is this very instance; equal names do not count.
	return (this == existing ? replacement : this) ;
}
/**
 * Write source code which represents the receiver on
 * the given output writer, using the given compilation context
 * to resolve package-less names.
 */
public void writeOn( CodeWriter writer, CompilationContext context) {
	writer.print( this.typeName) ;
}
/**
 * Write unqualified source code which represents the receiver on the
 * given output writer, using the given compilation context to resolve
 * package-less names.
 */
public void writeRawOn( CodeWriter writer, CompilationContext context) {
	this.writeOn( writer, context) ;
}
/**
 * Entry point for the Visitor pattern.
 */
public void accept( ExpressionVisitor visitor) {
	visitor.preVisit( this) ;

	// A primitive has no children, so the result of visit is not used.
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
	try {
		// Any failure to resolve the name is wrapped in an ExecutionException.
		return ExecutionResult.normalCompletion( Class.class, context.getClass( this.typeName)) ;
	}
	catch (Exception exception) {
		throw new ExecutionException( exception) ;
	}
}
/**
 * Helper method which adds something that represents
 * the receiver to the given StringBuffer.
 */
protected void writeDebugString( StringBuffer buffer) {
	buffer.append( this.typeName) ;
}
}
