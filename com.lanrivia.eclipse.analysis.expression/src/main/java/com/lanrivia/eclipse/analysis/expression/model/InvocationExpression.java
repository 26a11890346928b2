/*
 * Holds what every invocation shares: the defining class, parameter types, argument expressions
 * and declared exception types, all of which must be non-null. The constructor turns each sequence
 * argument that lacks a primary variable into one assigned to a generated variable, so that every
 * argument yields a referable value. Arrays are stored and returned without copying, so the
 * constructor's rewrites show in the caller's array.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import java.util.List;

public abstract class InvocationExpression extends ExecutableExpression {

	//-----
	// Instance Property Values
	//-----
	private TypeExpression definingClass;
	private TypeExpression[] parameterTypes;
	private ExecutableExpression[] argumentExpressions;
	private TypeExpression[] exceptionTypes;
	
	
	//-----
	// Statics
	//-----
	public static final TypeExpression[] EMPTY_PARAMETER_TYPES = new TypeExpression[0];
	/**
	 * Shared zero-length arrays for invocations without parameters, arguments or exceptions.
	 */
	public static final ExecutableExpression[] EMPTY_ARGUMENTS = new ExecutableExpression[0];
	public static final TypeExpression[] EMPTY_EXCEPTION_TYPES = new TypeExpression[0];
	
	//-----
	// Constructors
	//-----
	public InvocationExpression(TypeExpression definingClass, 
								   TypeExpression[] parameterTypes,
								   ExecutableExpression[] argumentExpressions,
								   TypeExpression[] declaredExceptions) {
		if (definingClass == null)
			throw new IllegalArgumentException("definingClass cannot be null");
		if (parameterTypes == null)
			throw new IllegalArgumentException("parameterTypes cannot be null");
		if (argumentExpressions == null)
			throw new IllegalArgumentException("argumentExpressions cannot be null");
		if (declaredExceptions == null)
			throw new IllegalArgumentException("declaredExceptions cannot be null");
		
		for (int i=0; i < argumentExpressions.length; i++) {
			if (argumentExpressions[i] == null)
				throw new IllegalArgumentException("argumentExpressions cannot contain null (" + i + ")");
			if (argumentExpressions[i] instanceof ExpressionSequence) {
				final ExpressionSequence sequence = (ExpressionSequence)argumentExpressions[i];  
				// For example, argument 2 gets variable `a2`, typed by parameterTypes[2], so
				// parameterTypes must reach every sequence index.
				if (sequence.getPrimaryVariable() == null) {
					/*
					 * Assign the sequence to a generated variable named
					 * after the argument index.
					 */
					final VariableAccessExpression variable = 
					  new VariableAccessExpression(parameterTypes[i], "a" + i, true); 
					// The rewrite is written back into the passed array, which is then stored as
					// is.
					argumentExpressions[i] = sequence.assignTo(variable);	
				}			
			}
		}
		
		this.definingClass = definingClass;
		this.parameterTypes = parameterTypes;
		this.argumentExpressions = argumentExpressions;
		this.exceptionTypes = declaredExceptions;

	}
	
	
	//-----
	// Properties
	//-----
	public TypeExpression getDefiningClass() {
		return definingClass;
	}
	
	public TypeExpression[] getParameterTypes() {
		return parameterTypes;
	}
	
	public ExecutableExpression[] getArgumentExpressions() {
		return argumentExpressions;
	}
	
	public TypeExpression[] getExceptionTypes() {
		return exceptionTypes;
	}
	
	
	//-----
	// Comments
	//-----
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		definingClass.addAllCommentsTo(comments);
		// Exception types contribute no comments.
		int count = parameterTypes.length;
		for (int i = 0; i < count; i++)
			parameterTypes[i].addAllCommentsTo(comments);
		count = argumentExpressions.length;
		for (int i = 0; i < count; i++)
			argumentExpressions[i].addAllCommentsTo(comments);
	}

	
	//-----
	// Helper
	//-----
	protected static boolean containsSequence(ExecutableExpression[] array) {
		// The scan stops at the first sequence, so a null after it is not reported here; the
		// InvocationExpression constructor rejects it later.
		int count = array.length;
		for (int i=0; i < count; i++) {
			if (array[i] == null) 
				throw new IllegalArgumentException("Argument must not be null at index " + i);
			if (array[i] instanceof ExpressionSequence)
				return true;
		}
		return false;
	}
}
