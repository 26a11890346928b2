package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

/**
 * Represents a Java type name that has actual parameters bound to its formal
 * parameters, which is typically used for using a task-specific generic class.
 * The formal parameters of a generic type are given a non-parameterized type
 * expression which represents the base generic class and an array of type
 * parameters.
 */
public class ParameterizedTypeExpression extends TypeExpression {

	/**
	 * The raw generic type; the actual type arguments are kept in order in parameters.
	 */
	private TypeExpression baseType ;
	private TypeExpression[] parameters ;
/**
 * Create a ParameterizedTypeExpression for the given base generic type
 * and array of actual parameterized type arguments.
 */
protected ParameterizedTypeExpression( TypeExpression baseType, TypeExpression[] parameters) {
	this.baseType = baseType ;
	this.parameters = parameters ;
}
/**
 * Return the base type for this parameterized type expression.
 */
public TypeExpression getBaseType() {
	return this.baseType ;
}
/**
 * Return the type parameters of this parameterized type expression.
 */
public TypeExpression[] getParameters() {
	return this.parameters ;
}
/**
 * Returns the type's package name if it exits, otherwise <code>null</code>.
 * For a type such as java.util.Map.Entry, the package name is "java.util".
 */
public String getPackageName() {
	// Names come from the base type alone, so type arguments are left out, e.g. "java.util" for
	// Map<String, Integer>.
	return this.baseType.getPackageName() ;
}
/**
 * Returns the type name.
 * For a type such as java.util.Map.Entry, the type name is "Map.Entry".
 */
public String getTypeName() {
	return this.baseType.getTypeName() ;
}
/**
 * Return the name of this type, using the given unqualified name
 * resolver to determine when the package name of the type is needed.
 * For a type such as java.util.Map.Entry, if the type java.util.Map
 * has been imported, the name is "Map.Entry". Otherwise the name is
 * java.util.Map.Entry.
 */
public String getTypeName( CompilationContext context) {
	// E.g. base Map with String and Integer, with java.util.Map imported, gives "Map<String,
	// Integer>"; an empty parameters array gives "Map<>".
	StringBuffer buffer = new StringBuffer() ;
	buffer.append( this.baseType.getTypeName( context)) ;
	buffer.append( '<') ;
	for (int i = 0; i < this.parameters.length; i++) {
		if (i > 0) buffer.append( ", ") ;
		buffer.append( this.parameters[i].getTypeName( context)) ;
	}
	buffer.append( '>') ;
	return buffer.toString() ;
}
/**
 * Return the fully qualified name of this type.
 * For a type such as java.util.Map.Entry, the fully qualified name is "java.util.Map.Entry".
 */
public String getFullyQualifiedName() {
	// E.g. "java.util.Map<java.lang.String, java.lang.Integer>".
	StringBuffer buffer = new StringBuffer() ;
	buffer.append( this.baseType.getFullyQualifiedName()) ;
	buffer.append( '<') ;
	for (int i = 0; i < this.parameters.length; i++) {
		if (i > 0) buffer.append( ", ") ;
		buffer.append( this.parameters[i].getFullyQualifiedName()) ;
	}
	buffer.append( '>') ;
	return buffer.toString() ;
}
/**
 * Return a copy of the receiver, with references to <code>existing</code>
 * replaced with references to <code>replacement</code>.
 */
public ExecutableExpression copyReplacing(
		ExecutableExpression existing, ExecutableExpression replacement) {
	if (this == existing)
		return replacement ;
	TypeExpression newBaseType = (TypeExpression) this.baseType.copyReplacing( existing, replacement) ;
	TypeArrayCopyResult parameterCopy = this.copyReplacing( this.parameters, existing, replacement) ;
	ExpressionArrayCopyResult assertionCopy = this.copyReplacing( this.getAssertionValues(), existing, replacement) ;

	// A new object is made only when the base type, a parameter or an assertion value changed;
	// otherwise the receiver itself is returned.
	if ((newBaseType != this.baseType) ||
			parameterCopy.copyRequired() ||
			assertionCopy.copyRequired()) {
		ParameterizedTypeExpression copy = new ParameterizedTypeExpression( newBaseType, parameterCopy.getResult()) ;
		copy.setSymbolicName( this.getSymbolicName()) ;
		copy.setComment( this.getComment()) ;
		copy.addAssertionValues( assertionCopy.getResult()) ;
		return copy ;
	}
	else
		return this ;
}
/**
 * Write source code which represents the receiver on
 * the given output writer, using the given compilation context
 * to resolve package-less names.
 */
public void writeOn( CodeWriter writer, CompilationContext context) {
	this.baseType.writeOn( writer, context) ;
	writer.print( '<') ;
	for (int i = 0; i < this.parameters.length; i++) {
		if (i > 0) writer.print( ", ") ;
		this.parameters[i].writeOn( writer, context) ;
	}
	writer.print( '>') ;
}
/**
 * Write unqualified source code which represents the receiver on the
 * given output writer, using the given compilation context to resolve
 * package-less names.
 */
public void writeRawOn( CodeWriter writer, CompilationContext context) {
	// The raw form writes only the base type and drops the type arguments.
	this.baseType.writeRawOn( writer, context) ;
}
/**
 * Entry point for the Visitor pattern.
 */
public void accept( ExpressionVisitor visitor) {
	visitor.preVisit( this) ;

	boolean visitChildren = visitor.visit( this) ;
	if (visitChildren) {
		// The base type is visited first, then each parameter in order.
		this.baseType.accept( visitor) ;
		for (int i = 0; i < this.parameters.length; i++) {
			this.parameters[i].accept( visitor) ;
		}
	}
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
	// Only the base type is resolved, because type arguments do not exist on the runtime Class.
	return this.baseType.execute( context) ;
}
/**
 * Helper method which adds something that represents
 * the receiver to the given StringBuffer.
 */
protected void writeDebugString( StringBuffer buffer) {
	this.baseType.writeDebugString( buffer) ;
	buffer.append( '<') ;
	for (int i = 0; i < this.parameters.length; i++) {
		if (i > 0) buffer.append( ", ") ;
		this.parameters[i].writeDebugString( buffer) ;
	}
	buffer.append( '>') ;
}
}
