/*
 * Describes an array type as an element type plus a dimension count, so names, source text and
 * debug output are the element type's followed by one "[]" per dimension. Package and simple type
 * names come straight from the element type without brackets, while getFullyQualifiedName,
 * writeOn, writeRawOn and writeDebugString add them. Executing it evaluates the element type to a
 * Class and returns the matching array class as a value of type Class.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayTypeExpression extends TypeExpression {
	private TypeExpression elementType;
	private int dimensions;

	protected ArrayTypeExpression(TypeExpression elementType, int dimensions) {
		super();
		this.elementType = elementType;
		this.dimensions = dimensions;
	}

	public String getPackageName() {
		return elementType.getPackageName();
	}
	public String getTypeName() {
		return elementType.getTypeName();
	}
	public String getTypeName(CompilationContext context) {
		return elementType.getTypeName(context);
	}
	/**
	 * For element java.lang.String and 2 dimensions this gives java.lang.String[][].
	 */
	public String getFullyQualifiedName() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(elementType.getFullyQualifiedName());
		for (int i = 0; i < dimensions; ++i)
			buffer.append("[]");
		return buffer.toString();
	}
	public TypeExpression getElementType() {
		return elementType;
	}
	public int getDimensions() {
		return dimensions;
	}

	/**
	 * Only the element type and assertion values can change; the dimension count is carried
	 * unchanged into any copy.
	 */
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		TypeExpression newElementType = (TypeExpression)elementType.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);

		if ((newElementType == elementType) && !assertionCopy.copyRequired())
			return this;

		ArrayTypeExpression copy = new ArrayTypeExpression(newElementType, dimensions);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}

	public void writeOn(CodeWriter writer, CompilationContext context) {
		elementType.writeOn(writer, context);
		for (int i = 0; i < dimensions; ++i)
			writer.print("[]");
	}
	public void writeRawOn(CodeWriter writer, CompilationContext context) {
		elementType.writeRawOn(writer, context);
		for (int i = 0; i < dimensions; ++i)
			writer.print("[]");
	}

	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		if (visitChildren)
			elementType.accept(visitor);
		visitor.endVisit(this);
		visitor.postVisit(this);
	}

	/**
	 * Holds the Class object for java.lang.Class, looked up by name on first execution and then
	 * reused by every instance.
	 */
	static Class classClassCache;

	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		try {
			Class elementClass = (Class)elementType.execute(context).getResultValue();
			// Creates an array whose every dimension has length zero just to obtain its class;
			// with String and 2 dimensions that is a String[0][0], whose class is String[][].
			// Array.newInstance rejects an empty dimension list, so zero dimensions throws
			// IllegalArgumentException, which the catch below wraps.
			Object instance = Array.newInstance(elementClass, new int[dimensions]);
			Class classClass = classClassCache;
			if (classClass == null) {
				try {
					classClass = Class.forName("java.lang.Class");
				} catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				classClassCache = classClass;
			}
			// The result value is the array class itself, typed as Class.
			return ExecutionResult.normalCompletion(classClass, instance.getClass());
		} catch (ExecutionException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new ExecutionException(false, exception);
		}
	}

	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		elementType.addAllCommentsTo(comments);
	}

	protected void writeDebugString(StringBuffer buffer) {
		elementType.writeDebugString(buffer);
		for (int i = 0; i < dimensions; ++i)
			buffer.append("[]");
	}
}
