/*
 * Models an object creation, either `new T(args)` or the qualified `outer.new Inner(args)`, and
 * can print, visit, copy and run it. The InvocationExpression base holds the defining class,
 * parameter types, arguments and declared exceptions; this class adds only the optional outer
 * instance. The general forConstructor factory moves the expressions of any ExpressionSequence
 * argument in front of the creation and then returns a sequence, which is why most factories
 * return ExecutableExpression. At run time the constructor is found by reflection from the
 * declared parameter types, and any outer object is passed as a leading argument.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;

public class InstanceCreationExpression extends InvocationExpression {

	//-----
	// Instance Property Values
	//-----
	private ExecutableExpression outerInstance;


	//-----
	// Constructors
	//-----
	public InstanceCreationExpression(TypeExpression definingClass,
									  TypeExpression[] parameterTypes,
									  ExecutableExpression[] argumentExpressions,
									  TypeExpression[] declaredExceptions) {
		this(definingClass, null, parameterTypes, argumentExpressions, declaredExceptions);
	}

	
	public InstanceCreationExpression(TypeExpression definingClass,
									  ExecutableExpression outerInstance,
									  TypeExpression[] parameterTypes,
									  ExecutableExpression[] argumentExpressions,
									  TypeExpression[] declaredExceptions) {
		super(definingClass, parameterTypes, argumentExpressions, declaredExceptions);
		this.outerInstance = outerInstance;
	}

	
	//-----
	// Factory
	//-----
	public static ExecutableExpression forConstructor(IMethodBinding constructor,
													  ExecutableExpression outerInstance,
													  ExecutableExpression[] argumentExpressions) {
		// Parameter and exception types come from the constructor binding, and routing through the
		// general factory lets sequence arguments be hoisted.
		return forConstructor(TypeExpression.forType(constructor.getDeclaringClass()),
							  outerInstance,
							  TypeExpression.forTypes(constructor.getParameterTypes()),
							  argumentExpressions,
							  TypeExpression.forTypes(constructor.getExceptionTypes()));
	}
	
	
	public static InstanceCreationExpression forConstructor(TypeExpression definingClass,
															TypeExpression[] declaredExceptions) {
		// With no arguments there is no sequence to hoist, so the node is built directly and its
		// concrete type is returned.
		return new InstanceCreationExpression(definingClass, EMPTY_PARAMETER_TYPES, EMPTY_ARGUMENTS, declaredExceptions);
	}
	
	
	public static ExecutableExpression forConstructor(TypeExpression definingClass,
													  TypeExpression[] parameterTypes,
													  ExecutableExpression[] argumentExpressions,
													  TypeExpression[] declaredExceptions) {
		return forConstructor(definingClass, null, parameterTypes, argumentExpressions, declaredExceptions);
	}
	
	
	public static ExecutableExpression forConstructor(TypeExpression definingClass,
													  ExecutableExpression outerInstance,
													  TypeExpression[] parameterTypes,
													  ExecutableExpression[] argumentExpressions,
													  TypeExpression[] declaredExceptions) {
		int argumentCount = argumentExpressions.length;
		// Checked here because both the hoisting loop and execute pair parameterTypes[i] with
		// argument i.
		if (parameterTypes.length != argumentCount)
			throw new IllegalArgumentException("parameter count (" + parameterTypes.length + ")" + 
											   " != argument count (" + argumentCount + ")");
		
		// containsSequence also rejects a null argument found before the first sequence.
		if (containsSequence(argumentExpressions)) {
			ExecutableExpression[] newArguments = new ExecutableExpression[argumentCount];
			// The work is done on a copy, so the caller's array keeps its sequence arguments.
			System.arraycopy(argumentExpressions, 0, newArguments, 0, argumentCount);
			ArrayList expressionList = new ArrayList(argumentCount);
			for (int i=0; i < argumentCount; i++) 
				if (newArguments[i] instanceof ExpressionSequence) {
					ExpressionSequence sequence = (ExpressionSequence)newArguments[i];
					LeftHandSideExpression variable = sequence.getVariable();
					// A sequence with no result variable gets a fresh variable of its primary
					// expression's type, and the sequence assigned to it is the one used from here
					// on, so its value can fill the argument slot.
					if (variable == null) {
						TypeExpression type = sequence.getPrimaryExpression().getType();
						variable = new VariableAccessExpression(type);
						sequence = (ExpressionSequence)sequence.assignTo(variable);
					}
					// For example, arguments `x` and a sequence with expressions `s1, s2` and
					// variable `v` give the sequence `s1, s2, new T(x, v)`; hoisted expressions
					// keep left-to-right argument order.
					ExecutableExpression[] expressions = sequence.getExpressions();
					for (int j=0; j < expressions.length; j++)
						expressionList.add(expressions[j]);
					newArguments[i] = variable;
				}
			
			expressionList.add(new InstanceCreationExpression(definingClass, 
															  outerInstance, 
															  parameterTypes, 
															  newArguments, 
															  declaredExceptions));
			return new ExpressionSequence(expressionList);
		}
		return new InstanceCreationExpression(definingClass, 
											  outerInstance, 
											  parameterTypes, 
											  argumentExpressions, 
											  declaredExceptions);
	}
	
	
	//-----
	// Properties
	//-----
	public boolean isPrimary() {
		// Being primary, it is printed without parentheses when it is the outer instance of a
		// qualified creation.
		return true;
	}

	
	public TypeExpression getType() {
		// A creation's value has the type being created.
		return getDefiningClass();
	}


	public ExecutableExpression getOuterInstance() {
		return outerInstance;
	}


	//-----
	// Copy
	//-----
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		TypeExpression definingClass = getDefiningClass();
		TypeExpression newDefiningClass = (TypeExpression)definingClass.copyReplacing(existing, replacement);
		ExecutableExpression outerCopy = (outerInstance == null) ? null 
																 : outerInstance.copyReplacing(existing, replacement);
		// Each array result reports whether any element changed, and a new node is built only if
		// some part did.
		TypeArrayCopyResult parameterCopy = copyReplacing(getParameterTypes(), existing, replacement);
		ExpressionArrayCopyResult argumentCopy = copyReplacing(getArgumentExpressions(), existing, replacement);
		TypeArrayCopyResult exceptionCopy = copyReplacing(getExceptionTypes(), existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		if (newDefiningClass != definingClass ||
			outerCopy != outerInstance ||
			parameterCopy.copyRequired() ||
			argumentCopy.copyRequired() ||
			exceptionCopy.copyRequired() ||
			assertionCopy.copyRequired()) {
			InstanceCreationExpression copy = new InstanceCreationExpression(newDefiningClass, 
																			 outerCopy, 
																			 parameterCopy.getResult(), 
																			 argumentCopy.getResult(), 
																			 exceptionCopy.getResult());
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
		String className;
		if (outerInstance == null) {
			// An unqualified creation uses the name as the compilation context renders it.
			className = getDefiningClass().getTypeName(context);
		} else {
			// A qualified creation needs the bare inner name, so only the part after the last '$'
			// is kept; `pkg.Outer$Inner` becomes `Inner`, and a name without '$' stays whole.
			className = getDefiningClass().getTypeName();
			int index = className.lastIndexOf('$');
			if (index >= 0)
				className = className.substring(index + 1);
		}
		
		TypeExpression[] parameterTypes = getParameterTypes();
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();
		int argumentCount = argumentExpressions.length;
		
		if (outerInstance != null) {
			// A non-primary outer expression is parenthesized so that `.new` applies to all of it.
			if (outerInstance.isPrimary()) {
				outerInstance.writeOn(writer, context);
				writer.print('.');
			} else {
				writer.print('(');
				outerInstance.writeOn(writer, context);
				writer.print(").");
			}
		}
		writer.print("new ");
		writeTypeName(writer, className);		
		writer.print('(');
		for (int i=0; i < argumentCount; i++) {
			if (i > 0)
				writer.print(", ");
			// A null argument is cast to its parameter type, as in `(String) null`, to select the
			// intended overload; the cast is left out when the type is not visible in the context.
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
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			// Children are visited as defining class, outer instance, parameter types, then
			// arguments; exception types are not visited.
			getDefiningClass().accept(visitor);
			if (outerInstance != null)
				outerInstance.accept(visitor);
			TypeExpression[] parameterTypes = getParameterTypes(); 
			if (parameterTypes != null)
				for (int i=0; i < parameterTypes.length; i++)
					parameterTypes[i].accept(visitor);
			ExecutableExpression[] argumentExpressions = getArgumentExpressions();
			if (argumentExpressions != null)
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
		Class targetClass = null;
		TypeExpression[] parameterTypes = getParameterTypes();
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();
		
		try {
			// The defining class expression evaluates to the Class to instantiate.
			targetClass = (Class)getDefiningClass().execute(context).getResultValue();
			
			// Evaluation order is class, then outer instance, then each parameter type with its
			// argument, left to right.
			Object outerObject = (outerInstance == null) ? null : outerInstance.execute(context).getResultValue();
			
			int argumentCount = argumentExpressions.length;
			if (parameterTypes.length != argumentCount)
				throw new ExecutionException(true, new IllegalStateException("Inconsistent instance creation: " +
																			 getDebugString()));
			
			// An outer expression that yields null is treated as having no outer instance, so no
			// leading parameter is added.
			if (outerObject != null)
				argumentCount++;
			Class[] parameterClasses = new Class[argumentCount];
			Object[] arguments = new Object[argumentCount];
			int firstIndex;
			if (outerObject == null)
				firstIndex = 0;
			else {
				// An inner class's reflected constructor takes the enclosing instance first, typed
				// as the declaring class. For example, two arguments plus an outer object give
				// arrays of length 3, with slot i (from 1) filled from parameterTypes[i - 1].
				parameterClasses[0] = targetClass.getDeclaringClass();
				arguments[0] = outerObject;
				firstIndex = 1;
			}
			for (int i=firstIndex; i < argumentCount; i++) {
				parameterClasses[i] = (Class)parameterTypes[i - firstIndex].execute(context).getResultValue();
				ExecutionResult argumentResult = argumentExpressions[i - firstIndex].execute(context);
				arguments[i] = argumentResult.getResultValue();
			}
			// Lookup uses the declared parameter types, not the runtime argument classes, so the
			// overload chosen during analysis is the one called.
			Constructor constructor = findConstructor(targetClass, parameterClasses);
			constructor.setAccessible(true);
			try {
				return ExecutionResult.normalCompletion(targetClass, constructor.newInstance(arguments));
			} catch (InvocationTargetException ite) {
				// The constructor's own exception is unwrapped, and the resulting
				// ExecutionException passes through the catch below unchanged.
				Throwable targetException = ite.getTargetException();
				throw new ExecutionException(false, targetException);
			}
		} catch (ExecutionException ee) {
			throw ee;
		} catch (Throwable possibleFromReflection) {
			// Any other throwable, including reflection errors, is wrapped.
			throw new ExecutionException(false, possibleFromReflection);
		}
	}
	
	
	//-----
	// Comments
	//-----
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		getDefiningClass().addAllCommentsTo(comments);
		if (outerInstance != null)
			outerInstance.addAllCommentsTo(comments);
		TypeExpression[] parameterTypes = getParameterTypes(); 
		int count = parameterTypes.length;
		for (int i = 0; i < count; i++)
			parameterTypes[i].addAllCommentsTo(comments);
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();
		count = argumentExpressions.length;
		for (int i = 0; i < count; i++)
			argumentExpressions[i].addAllCommentsTo(comments);
	}
	

	//-----
	// Debug
	//-----
	protected void writeDebugString(StringBuffer buffer) {
		TypeExpression[] parameterTypes = getParameterTypes();
		int parameterCount = parameterTypes.length;
		ExecutableExpression[] argumentExpressions = getArgumentExpressions();
		int argumentCount = argumentExpressions.length;
		
		// The output is shaped like `invoke [outer] T(p1,p2) with args [a1,a2]`, and the bracketed
		// outer part appears only for qualified creations.
		buffer.append("invoke ");
		if (outerInstance != null) {
			buffer.append('[');
			outerInstance.writeDebugString(buffer);
			buffer.append("] ");
		}
		getDefiningClass().writeDebugString(buffer);
		buffer.append('(');
		for (int i=0; i < parameterCount; i++) {
			if (i > 0)
				buffer.append(',');
			parameterTypes[i].writeDebugString(buffer);
		}
		buffer.append(')');
		buffer.append(" with args [");
		for (int i=0; i < argumentCount; i++) {
			if (i > 0)
				buffer.append(',');
			argumentExpressions[i].writeDebugString(buffer);
		}
		buffer.append(']');
	}
	
	
	//-----
	// Helper
	//-----
	private Constructor findConstructor(Class startingClass, Class[] parameterClasses) 
		throws NoSuchMethodException, SecurityException {
		try {
			// The declared parameter classes must match exactly, with no widening or boxing;
			// non-public constructors are included.
			return startingClass.getDeclaredConstructor(parameterClasses);
		} catch (NoSuchMethodException nsme) {
			/*
			 * If no parameters were requested and the class declares a
			 * single constructor with no parameters, use that constructor.
			 */
			if (parameterClasses.length == 0) {
				Constructor[] constructors = startingClass.getDeclaredConstructors();
				if (constructors.length == 1 && 
					constructors[0].getParameterTypes().length == 0)
					return constructors[0];
			}
			throw nsme;
		}
	}
}
