package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

/**
 * Represents a Java type name that appears in a compilation unit
 * source file.
 */
public class SimpleTypeExpression extends TypeExpression {

	/**
	 * Null for a type in the unnamed package.
	 */
	private String packageName ;
	private String typeName ;
/**
 * Create a SimpleTypeExpression for the given type.
 */
protected SimpleTypeExpression( String packageName, String typeName) {
	this.packageName = packageName ;
	this.typeName = typeName ;
}
/**
 * Return the package name of this type, or <code>null</code> if the package
 * is the unnamed type.
 * For a type such as java.util.Map.Entry, the package name is "java.util".
 */
public String getPackageName() {
	return this.packageName ;
}
/**
 * Return the name of this type.
 * For a type such as java.util.Map.Entry, the type name is "Map.Entry".
 */
public String getTypeName() {
	return this.typeName ;
}
/**
 * Return the name of this type, using the given unqualified name
 * resolver to determine when the package name of the type is needed.
 * For a type such as java.util.Map.Entry, if the type java.util.Map
 * has been imported, the name is "Map.Entry". Otherwise the name is
 * java.util.Map.Entry.
 */
public String getTypeName( CompilationContext context) {
	// As in writeOn, java.lang types are returned unqualified, so String comes back as
	// "String".
	if ((this.packageName == null) || this.packageName.equals( "java.lang") || context.hasBeenImported( this.packageName, this.typeName)) {
		return this.typeName ;
	}
	else {
		return this.packageName + '.' + this.typeName ;
	}
}
/**
 * Return the fully qualified name of this type.
 * For a type such as java.util.Map.Entry, the fully qualified name is "java.util.Map.Entry".
 */
public String getFullyQualifiedName() {
	return (this.packageName == null)
		? this.typeName
		: this.packageName + '.' + this.typeName ;
}
/**
 * Return a copy of the receiver, with references to <code>existing</code>
 * replaced with references to <code>replacement</code>.
 */
public ExecutableExpression copyReplacing(
		ExecutableExpression existing, ExecutableExpression replacement) {
	// Replaced only when existing is this very instance.
	return (this == existing ? replacement : this) ;
}
/**
 * Write source code which represents the receiver on
 * the given output writer, using the given compilation context
 * to resolve package-less names.
 */
public void writeOn( CodeWriter writer, CompilationContext context) {
	// java.lang types and imported types are written unqualified, e.g. "String"; a List whose
	// import is absent is written "java.util.List".
	if ((this.packageName == null) || this.packageName.equals( "java.lang") || context.hasBeenImported( this.packageName, this.typeName)) {
		this.writeTypeName( writer, this.typeName) ;
	}
	else {
		writer.print( this.packageName) ;
		writer.print( '.') ;
		this.writeTypeName( writer, this.typeName) ;
	}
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
	// TODO: are there any assertion values to process?
	String qualifiedName ;
	// A null package gives just the type name, as with a type in the unnamed package.
	if (this.packageName == null) {
		qualifiedName = typeName ;
	}
	else {
		qualifiedName = this.packageName + '.' + this.typeName ;
	}
	try {
		return ExecutionResult.normalCompletion( Class.class, context.getClass( qualifiedName)) ;
	}
	catch (Exception exception) {
		// Any failure to load the class is wrapped in an ExecutionException.
		throw new ExecutionException( false, exception) ;
	}
}
/**
 * Helper method which adds something that represents
 * the receiver to the given StringBuffer.
 */
protected void writeDebugString( StringBuffer buffer) {
	if (this.packageName != null) {
		buffer.append( this.packageName) ;
		buffer.append( '.') ;
	}
	buffer.append( this.typeName) ;
}
}
