package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.util.List;

/**
 * A <code>TypeCastExpression</code> represents a cast of expression to a type.
 * An typed expression is bound to a value at runtime.
 * E.g, <code>(int)(1.0)</code> represents casts the value <code>1.0</code> to an int.
 */
public class TypeCastExpression extends ExecutableExpression {

	private TypeExpression type;
	private ExecutableExpression expression;
	
	/**
	 * Construct a new TypeCastExpression.
	 * 
	 * @param fieldType the type to cast to.
	 * @param targetExpression the expression whose value is to be cast.
	 */
	public TypeCastExpression(TypeExpression fieldType, ExecutableExpression targetExpression) {
		expression = targetExpression;
		type = fieldType;
	}
	
	/**
	 * Answer the type to cast to.
	 * 
	 * @return the type to cast to.
	 */
	public TypeExpression getType() {
		return type;
	}
	
	/**
	 * Answer the expression whose value is to be cast.
	 * 
	 * @return the expression to cast.
	 */
	public ExecutableExpression getExpression() {
		return expression;
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#copyReplacing(ExecutableExpression, ExecutableExpression)
	 */
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		// Both children and the assertion values are copied before anything is built. The identity
		// tests below can then tell whether anything was replaced. If nothing was, this instance
		// is returned and shared rather than duplicated.
		TypeExpression newType = (TypeExpression) type.copyReplacing(existing, replacement);
		ExecutableExpression newExpression = expression.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		if (newType == type && newExpression == expression && !assertionCopy.copyRequired()) {
			return this;
		}
		TypeCastExpression copy = new TypeCastExpression(newType, newExpression);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#writeOn(CodeWriter, CompilationContext)
	 */
	public void writeOn(CodeWriter writer, CompilationContext context) {
		// Written as "(type) operand", for example "(int) x". The operand is written as is, with
		// no parentheses added around it.
		writer.print('(');
		type.writeOn(writer, context);
		writer.print(") ");
		expression.writeOn(writer, context);
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#accept(ExpressionVisitor)
	 */
	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			type.accept(visitor);
			expression.accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);	
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#execute(ExecutionContext)
	 **/
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		// The operand always runs first. The target type is only executed when the operand's
		// result class is primitive. A cast of a reference value returns the operand's result
		// unchanged, keeping its own class, and no type check is made.
		ExecutionResult expressionResult = expression.execute(context);
		Class expressionClass = expressionResult.getResultClass();
		
		if (expressionClass.isPrimitive()) { 		// we are casting a primitive type to something else
			Object expressionValue = expressionResult.getResultValue();
			// The target type's result value is taken to be a Class object, such as int.class for
			// "(int)". The converted value is reported under that class.
			Class resultClass = (Class) ((type.execute(context)).getResultValue());
			return ExecutionResult.normalCompletion(resultClass, this.convertPrimitiveValue(expressionValue, resultClass));
		}
		else
			return expressionResult;
	}
	
	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#addAllCommentsTo(List)
	 */
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		type.addAllCommentsTo(comments);
		expression.addAllCommentsTo(comments);
	}

	protected void writeDebugString(StringBuffer buffer) {
		buffer.append('(');
		type.writeDebugString(buffer);
		buffer.append(')');
		buffer.append(' ');
		expression.writeDebugString(buffer);
	}
	
	/*
	 * Convert an primitive value so that it has the same class as resultClass
	 * 
	 * @param value Object an instance of a primitive class
	 * @param resultClass Class indicating the result class
	 * @return Object an instance having the same value but class as indicated by resultClass
	 */
	private Object convertPrimitiveValue( Object value, Class resultClass ) {
		// Dispatch is on Class.getName, which returns the bare keyword ("int", "double", ...) for
		// primitive classes. A boolean target, or a value that is neither a Number nor a
		// Character, falls through and comes back unchanged.
		String resultClassName = resultClass.getName();
		if (value instanceof Number) {
			if (resultClassName.equals("byte")) {
				// Narrowing follows Java casts. For example, 300 becomes byte 44 and double 3.9
				// becomes 3.
				return new Byte(((Number)value).byteValue());
			}
			else if (resultClassName.equals("char")) {
				// Goes through int first. For example, 65.7 gives 65, which is 'A'.
				return new Character((char)((Number)value).intValue());
			}
			else if (resultClassName.equals("short")) {
				return new Short(((Number)value).shortValue());
			}
			else if (resultClassName.equals("int")) {
				return new Integer(((Number)value).intValue());
			}
			else if (resultClassName.equals("long")) {
				return new Long(((Number)value).longValue());
			}
			else if (resultClassName.equals("float")) {
				return new Float(((Number)value).floatValue());
			}
			else if (resultClassName.equals("double")) {
				return new Double(((Number)value).doubleValue());
			}
		} else if (value instanceof Character) {
			if (resultClassName.equals("byte")) {
				return new Byte((byte)(((Character)value).charValue()));
			} else if (resultClassName.equals("char")) {
				return value; // No need to convert.
			} else if (resultClassName.equals("short")) {
				return new Short((short)(((Character)value).charValue()));
			} else if (resultClassName.equals("int")) {
				// A char widens to its numeric code. For example, 'A' becomes 65 for int, long,
				// float and double.
				return new Integer(((Character)value).charValue());
			} else if (resultClassName.equals("long")) {
				return new Long(((Character)value).charValue());
			} else if (resultClassName.equals("float")) {
				return new Float(((Character)value).charValue());
			} else if (resultClassName.equals("double")) {
				return new Double(((Character)value).charValue());
			}
		}
		return value;
	}
}
