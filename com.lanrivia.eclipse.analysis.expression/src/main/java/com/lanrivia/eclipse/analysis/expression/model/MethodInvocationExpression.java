/*
 * Models a method call by its defining class, return type, name, parameter types, optional target,
 * arguments and declared exceptions. The factories build it from a JDT method binding or from type
 * expressions; the general one lifts ExpressionSequence arguments out, so their statements run
 * before a call that uses their variables. The node can be written as Java source, walked by a
 * visitor, copied with one subexpression replaced, and run reflectively: execute evaluates the
 * defining class, target, parameter types and arguments, finds a method with exactly those
 * parameter classes, and invokes it.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * A method call. A null target means a static call, written as DefiningClass.name(...).
 */
public class MethodInvocationExpression extends InvocationExpression {

	//-----
	// Instance Property Values
	//-----
	private TypeExpression returnType;
	private String methodName;
	/**
	 * Null marks a static call; writeOn, accept, execute and copyReplacing all test for it.
	 */
	private ExecutableExpression targetExpression;


	//-----
	// Constructors
	//-----
	public MethodInvocationExpression(TypeExpression definingClass,
									  TypeExpression returnType,
									  String methodName,
									  TypeExpression[] parameterTypes,
									  ExecutableExpression targetExpression,
									  ExecutableExpression[] argumentExpressions,
									  TypeExpression[] declaredExceptions) {
		// Only the name is checked here; returnType may be null, and parameter and argument counts
		// are compared later in execute.
		super(definingClass, parameterTypes, argumentExpressions, declaredExceptions);
		if (methodName == null || methodName.length() == 0)
			throw new IllegalArgumentException("methodName must be a non-empty string");
		this.returnType = returnType;
		this.methodName = methodName;
		this.targetExpression = targetExpression;
	}


	//-----
	// Factory
	//-----
	/**
	 * A call to the bound method with the given arguments, taken as they are.
	 */
	public static MethodInvocationExpression forInstanceMethod(IMethodBinding method,
														 ExecutableExpression targetExpression,
														 ExecutableExpression[] argumentExpressions) {
		// Converts the binding's declaring class, return type, parameter types and exception
		// types; unlike the seven-argument factory it does no count check and lifts no sequences.
		return new MethodInvocationExpression(TypeExpression.forType(method.getDeclaringClass()),
								 TypeExpression.forType(method.getReturnType()),
								 method.getName(),
								 TypeExpression.forTypes(method.getParameterTypes()),
								 targetExpression,
								 argumentExpressions,
								 TypeExpression.forTypes(method.getExceptionTypes()));
	}


	/**
	 * A call to a method without parameters.
	 */
	public static MethodInvocationExpression forInstanceMethod(TypeExpression definingClass,
															   TypeExpression returnType,
															   String methodName,
															   ExecutableExpression targetExpression,
															   TypeExpression[] declaredExceptions) {
		return new MethodInvocationExpression(definingClass, returnType, methodName, EMPTY_PARAMETER_TYPES,
											  targetExpression, EMPTY_ARGUMENTS, declaredExceptions);
	}


	/**
	 * The counts must match. Arguments that are expression sequences are lifted out as in
	 * InstanceCreationExpression.forConstructor: their statements run first and the call uses
	 * each sequence's variable.
	 */
	public static ExecutableExpression forInstanceMethod(TypeExpression definingClass,
														 TypeExpression returnType,
														 String methodName,
														 TypeExpression[] parameterTypes,
														 ExecutableExpression targetExpression,
														 ExecutableExpression[] argumentExpressions,
														 TypeExpression[] declaredExceptions) {
		// A null argument array throws NullPointerException here, before the count check.
		int argumentCount = argumentExpressions.length;
		if (parameterTypes.length != argumentCount)
			throw new IllegalArgumentException("parameter count (" + parameterTypes.length + ")" +
											   " != argument count (" + argumentCount + ")");

		if (containsSequence(argumentExpressions)) {
			ExecutableExpression[] newArguments = new ExecutableExpression[argumentCount];
			// The array is copied so the caller's array is not changed when sequence arguments are
			// swapped for their variables.
			System.arraycopy(argumentExpressions, 0, newArguments, 0, argumentCount);
			ArrayList expressionList = new ArrayList(argumentCount);
			for (int i=0; i < argumentCount; i++)
				if (newArguments[i] instanceof ExpressionSequence) {
					ExpressionSequence sequence = (ExpressionSequence)newArguments[i];
					LeftHandSideExpression variable = sequence.getVariable();
					// A sequence without a variable gets a new one of its primary expression's
					// type, and assignTo gives a sequence that stores into it.
					if (variable == null) {
						variable = new VariableAccessExpression(sequence.getPrimaryExpression().getType());
						sequence = (ExpressionSequence)sequence.assignTo(variable);
					}
					ExecutableExpression[] expressions = sequence.getExpressions();
					// Statements are collected in argument order. Example: arguments (s1, x, s2),
					// where s1 and s2 are sequences, give s1's statements, then s2's, then a call
					// taking (v1, x, v2).
					for (int j=0; j < expressions.length; j++)
						expressionList.add(expressions[j]);
					newArguments[i] = variable;
				}

			expressionList.add(new MethodInvocationExpression(definingClass, returnType, methodName, parameterTypes,
															  targetExpression, newArguments, declaredExceptions));
			// In this case the result is an ExpressionSequence ending in the call, which is why
			// the return type is ExecutableExpression.
			return new ExpressionSequence(expressionList);
		}
		return new MethodInvocationExpression(definingClass, returnType, methodName, parameterTypes,
											  targetExpression, argumentExpressions, declaredExceptions);
	}


	public static MethodInvocationExpression forStaticMethod(IMethodBinding method,
													   ExecutableExpression[] argumentExpressions) {
		// A null target turns the binding-based factory into a static call.
		return forInstanceMethod(method, null, argumentExpressions);
	}


	/**
	 * A call to a static method without parameters.
	 */
	public static MethodInvocationExpression forStaticMethod(TypeExpression definingClass,
															 TypeExpression returnType,
															 String methodName,
															 TypeExpression[] declaredExceptions) {
		// Passes a null target, so the call is written and invoked as static.
		return forInstanceMethod(definingClass, returnType, methodName, null, declaredExceptions);
	}


	public static ExecutableExpression forStaticMethod(TypeExpression definingClass,
													   TypeExpression returnType,
													   String methodName,
													   TypeExpression[] parameterTypes,
													   ExecutableExpression[] argumentExpressions,
													   TypeExpression[] declaredExceptions) {
		return forInstanceMethod(definingClass, returnType, methodName, parameterTypes, null,
								 argumentExpressions, declaredExceptions);
	}


	//-----
	// Properties
	//-----
	public boolean isPrimary() {
		return true;
	}

	public TypeExpression getType() {
		return returnType;
	}

	public TypeExpression getReturnType() {
		return returnType;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * Answer the receiver of the call, or null for a static call.
	 */
	public ExecutableExpression getTargetExpression() {
		return targetExpression;
	}


	//-----
	// Copy
	//-----
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		TypeExpression definingClass = getDefiningClass();
		// The cast relies on a type expression copying into a type expression.
		TypeExpression newDefiningClass = (TypeExpression)definingClass.copyReplacing(existing, replacement);
		TypeExpression newReturnType = (returnType == null) ? null
															: (TypeExpression)returnType.copyReplacing(existing, replacement);
		ExecutableExpression newTarget = (targetExpression == null) ? null
																	: targetExpression.copyReplacing(existing, replacement);
		TypeArrayCopyResult parameterCopy = copyReplacing(getParameterTypes(), existing, replacement);
		ExpressionArrayCopyResult argumentCopy = copyReplacing(getArgumentExpressions(), existing, replacement);
		TypeArrayCopyResult exceptionCopy = copyReplacing(getExceptionTypes(), existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		// Each child hands back itself when nothing in it matched, so identity tests and
		// copyRequired together tell whether anything changed.
		if (newDefiningClass != definingClass ||
			newReturnType != returnType ||
			newTarget != targetExpression ||
			parameterCopy.copyRequired() ||
			argumentCopy.copyRequired() ||
			exceptionCopy.copyRequired() ||
			assertionCopy.copyRequired()) {
			MethodInvocationExpression copy = new MethodInvocationExpression(newDefiningClass,
																			 newReturnType,
																			 methodName,
																			 parameterCopy.getResult(),
																			 newTarget,
																			 argumentCopy.getResult(),
																			 exceptionCopy.getResult());
			// The symbolic name, comment and assertion values are carried over so the copy differs
			// only in the replaced part.
			copy.setSymbolicName(getSymbolicName());
			copy.setComment(getComment());
			copy.addAssertionValues(assertionCopy.getResult());
			return copy;
		}

		return this;
	}


	//-----
	// Compilation
	//-----
	public void writeOn(CodeWriter writer, CompilationContext context) {
		if (targetExpression == null) {
			// A static call is written through the defining class, as Type.name(...).
			getDefiningClass().writeRawOn(writer, context);
			writer.print('.');
		} else if (targetExpression.isPrimary()) {
			targetExpression.writeOn(writer, context);
			writer.print('.');
		} else {
			writer.print('(');
			targetExpression.writeOn(writer, context);
			writer.print(").");
		}
		writer.print(methodName);

		TypeExpression[] parameterTypes = getParameterTypes();
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();
		writer.print('(');
		for (int i=0; i < argumentExpressions.length; i++) {
			if (i > 0)
				writer.print(", ");
			// a null argument gets a cast to its parameter type, to pick the right overload
			if (argumentExpressions[i].isNull() && context.isVisible(parameterTypes[i])) {
				writer.print('(');
				parameterTypes[i].writeOn(writer, context);
				writer.print(") ");
			}
			argumentExpressions[i].writeOn(writer, context);
		}
		writer.print(')');
	}


	//-----
	// Analysis
	//-----
	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		// Children are visited only when visit returns true, in the order defining class, target,
		// parameter types, arguments; return and exception types are not visited, and endVisit and
		// postVisit run in every case.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			getDefiningClass().accept(visitor);
			if (targetExpression != null)
				targetExpression.accept(visitor);
			TypeExpression[] parameterTypes = getParameterTypes();
			for (int i=0; i < parameterTypes.length; i++)
				parameterTypes[i].accept(visitor);
			ExecutableExpression[] argumentExpressions = getArgumentExpressions();
			for (int i=0; i < argumentExpressions.length; i++)
				argumentExpressions[i].accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);
	}


	//-----
	// Execution
	//-----
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		TypeExpression[] parameterTypes = getParameterTypes();
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();

		try {
			// A type expression's result value is taken to be a Class.
			Class definingClass = (Class)getDefiningClass().execute(context).getResultValue();
			// The target is evaluated before any argument; for a static call invoke receives null.
			Object target = (targetExpression == null) ? null : targetExpression.execute(context).getResultValue();

			int argumentCount = argumentExpressions.length;
			// The constructor accepts any counts, so a mismatch is first caught here.
			if (parameterTypes.length != argumentCount)
				throw new ExecutionException(true, new IllegalStateException("Inconsistent method invocation: " +
																			 getDebugString()));
			Class[] parameterClasses = new Class[argumentCount];
			Object[] arguments = new Object[argumentCount];
			for (int i=0; i < argumentCount; i++) {
				// Each parameter class and its argument are evaluated as a pair, in index order.
				parameterClasses[i] = (Class)parameterTypes[i].execute(context).getResultValue();
				arguments[i] = argumentExpressions[i].execute(context).getResultValue();
			}
			Method method = findMethod(definingClass, methodName, parameterClasses);
			// Lets non-public methods be invoked; public ones of public classes need no help.
			if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method.getDeclaringClass().getModifiers()))
				method.setAccessible(true);
			try {
				// The result class reported is the reflected method's return type; invoke boxes a
				// primitive result.
				return ExecutionResult.normalCompletion(method.getReturnType(), method.invoke(target, arguments));
			} catch (InvocationTargetException ite) {
				// Reports the exception thrown by the method itself, not the reflection wrapper.
				throw new ExecutionException(false, ite.getTargetException());
			}
		} catch (ExecutionException ee) {
			// Rethrown unchanged so an ExecutionException from a child is not wrapped a second
			// time.
			throw ee;
		} catch (Throwable possibleFromReflection) {
			// Anything else, such as NoSuchMethodException from findMethod or an access failure,
			// is wrapped with the false flag.
			throw new ExecutionException(false, possibleFromReflection);
		}
	}


	//-----
	// Comments
	//-----
	protected void addAllCommentsTo(List comments) {
		// The superclass's comments come first, then those of the target.
		super.addAllCommentsTo(comments);
		if (targetExpression != null)
			targetExpression.addAllCommentsTo(comments);
	}


	//-----
	// Debug
	//-----
	protected void writeDebugString(StringBuffer buffer) {
		// Output looks like: invoke [target] T.name(int,String) with args [1,x].
		TypeExpression[] parameterTypes = getParameterTypes();
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();

		buffer.append("invoke ");
		if (targetExpression != null) {
			buffer.append('[');
			targetExpression.writeDebugString(buffer);
			buffer.append("] ");
		}
		getDefiningClass().writeDebugString(buffer);
		buffer.append('.');
		buffer.append(methodName);
		buffer.append('(');
		for (int i=0; i < parameterTypes.length; i++) {
			if (i > 0)
				buffer.append(',');
			parameterTypes[i].writeDebugString(buffer);
		}
		buffer.append(')');
		buffer.append(" with args [");
		for (int i=0; i < argumentExpressions.length; i++) {
			if (i > 0)
				buffer.append(',');
			argumentExpressions[i].writeDebugString(buffer);
		}
		buffer.append(']');
	}


	//-----
	// Helper
	//-----
	private Method findMethod(Class startingClass, String name, Class[] parameterClasses)
		throws NoSuchMethodException, SecurityException {
		// An exact match on the parameter classes, searched up the superclass chain, then among the
		// public methods, which include those inherited from interfaces.
		for (Class targetClass = startingClass; targetClass != null; targetClass = targetClass.getSuperclass()) {
			// getDeclaredMethod finds a method of any access, but only one declared on that class,
			// so the loop climbs the superclasses to reach inherited non-public methods.
			try {
				return targetClass.getDeclaredMethod(name, parameterClasses);
			} catch (NoSuchMethodException nsme) {
				// try the superclass
			}
		}
		// Interfaces are not on the superclass chain, so getMethod is the last try; it finds only
		// public methods, and its NoSuchMethodException reaches execute.
		return startingClass.getMethod(name, parameterClasses);
	}
}
