/*
 * Represents an array initializer such as {a, b, {c}} in the expression tree, printing it as
 * braces around comma-separated children and building a real Java array when run. The constructor
 * validates and flattens the children. setType must then be called, because getType,
 * copyReplacing, accept and addAllCommentsTo all read the type, and setType pushes it down to
 * nested initializers with one dimension fewer. Execution needs a base type from the caller: the
 * one-argument execute always fails, while the two-argument form evaluates each child, picks the
 * element class from the deepest nested array result, and packs the values into a primitive or
 * object array.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayInitializationExpression extends ExecutableExpression {
	/**
	 * Set only through setType; the constructor leaves it null.
	 */
	private ArrayTypeExpression type;
	private ExecutableExpression[] expressions;

	public ArrayInitializationExpression(ExecutableExpression[] expressions) {
		super();

		this.expressions = expressions;

		// Each child is checked in order, and a null, an assignment, or a sequence whose length is
		// not one is rejected with its index. A one-element sequence is unwrapped in place, which
		// also rewrites the caller's array because that same array is kept.
		for (int i = 0; i < expressions.length; i++) {
			ExecutableExpression expression = expressions[i];
			if (expression == null)
				throw new IllegalArgumentException("Expression is null (index = " + i + ")");
			if (expression instanceof AssignmentExpression)
				throw new IllegalArgumentException("Expression cannot be an assignment (index = " + i + ")");
			if (expression instanceof ExpressionSequence) {
				if (((ExpressionSequence) expression).getExpressions().length != 1)
					throw new IllegalArgumentException("Expression cannot be a sequence (index = " + i + ")");
				expressions[i] = ((ExpressionSequence) expression).getExpressions()[0];
			}
		}
	}

	public TypeExpression getType() {
		return type;
	}
	/**
	 * Stores the type and pushes a type with one fewer dimension into every nested initializer
	 * child, recursively; for example int[][] gives each inner initializer int[]. The child type
	 * is built lazily on the first nested child and shared by all of them, so a flat initializer
	 * never builds one.
	 */
	public void setType(ArrayTypeExpression newType) {
		type = newType;

		ArrayTypeExpression childType = null;
		for (int i = 0; i < expressions.length; i++) {
			ExecutableExpression expression = expressions[i];
			if (expression instanceof ArrayInitializationExpression) {
				if (childType == null)
					childType = (ArrayTypeExpression)TypeExpression.forArrayType(type.getElementType(), type.getDimensions() - 1);
				((ArrayInitializationExpression)expression).setType(childType);
			}
		}
	}

	public ExecutableExpression[] getExpressions() {
		return expressions;
	}

	/**
	 * Returns the replacement if this node is the target, this node itself if neither the type,
	 * the children nor the assertion values changed, and otherwise a new initializer. The copy
	 * goes through the constructor again, so replacement children face the same checks, and
	 * setType re-propagates the new type to nested initializers.
	 */
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		ArrayTypeExpression newType = (ArrayTypeExpression)type.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult expressionCopy = copyReplacing(expressions, existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);

		if ((newType == type) && !expressionCopy.copyRequired() && !assertionCopy.copyRequired())
			return this;

		ArrayInitializationExpression copy = new ArrayInitializationExpression(expressionCopy.getResult());
		copy.setType(newType);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}

	/**
	 * Prints only the braces and the children, never the array type, so an initializer with no
	 * children prints as {}.
	 */
	public void writeOn(CodeWriter writer, CompilationContext context) {
		int count = expressions.length;
		writer.print('{');
		for (int i = 0; i < count; ++i) {
			if (i > 0)
				writer.print(", ");
			expressions[i].writeOn(writer, context);
		}
		writer.print('}');
	}

	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			type.accept(visitor);
			for (int i = 0; i < expressions.length; i++)
				expressions[i].accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);
	}

	/**
	 * Always fails, because an initializer alone cannot say which array class to create; callers
	 * must use the overload that takes a base type.
	 */
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		throw new ExecutionException(true, new IllegalStateException("Cannot create array from initializer without a base type"));
	}

	public ExecutionResult execute(ExecutionContext context, Class baseType) throws ExecutionException {
		// To handle multi-dimensional arrays we need to determine our element type by
		// going through child expressions and finding the one with the largest array
		// dimensionality then using that as the element type

		try {
			int count = expressions.length;
			Object[] elements = new Object[count];
			// The base type is the fallback element class, and it is replaced whenever a child
			// evaluates to an array deeper than any seen so far. For {{1, 2}, {3}} with base int,
			// both children return int[] of depth 1, so the element class becomes int[] and the
			// result is int[][].
			Class elementType = baseType;
			int maxDepth = -1;
			for (int i = 0; i < count; i++) {
				ExecutableExpression expression = expressions[i];
				ExecutionResult result;
				// Nested initializers get the same base type so they build their own arrays rather
				// than failing through the one-argument execute.
				if (expression instanceof ArrayInitializationExpression)
					result = ((ArrayInitializationExpression)expression).execute(context, baseType);
				else
					result = expression.execute(context);
				Object element = result.getResultValue();
				elements[i] = element;
				if (element != null) {
					Class elementClass = element.getClass();
					if (elementClass.isArray()) {
						int depth = getDepth(elementClass);
						if (depth > maxDepth) {
							elementType = elementClass;
							maxDepth = depth;
						}
					}
				}
			}

			// Reached only when the base type was null and no child produced an array.
			if (elementType == null)
				throw new ExecutionException(true, new IllegalStateException("Cannot create array: cannot determine element type for " + getDebugString()));

			Object value;
			// Primitive element classes need a typed array filled by unboxing each value. A null
			// element or a value of another wrapper class throws here and is wrapped by the
			// generic catch below.
			if (elementType.isPrimitive()) {
				String typeName = elementType.getName();
				if (typeName.equals("boolean")) {
					boolean[] booleanArray = (boolean[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						booleanArray[i] = ((Boolean)elements[i]).booleanValue();
					value = booleanArray;

				} else if (typeName.equals("byte")) {
					byte[] byteArray = (byte[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						byteArray[i] = ((Byte)elements[i]).byteValue();
					value = byteArray;

				} else if (typeName.equals("char")) {
					char[] charArray = (char[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						charArray[i] = ((Character)elements[i]).charValue();
					value = charArray;

				} else if (typeName.equals("short")) {
					short[] shortArray = (short[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						shortArray[i] = ((Short)elements[i]).shortValue();
					value = shortArray;

				} else if (typeName.equals("int")) {
					int[] intArray = (int[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						intArray[i] = ((Integer)elements[i]).intValue();
					value = intArray;

				} else if (typeName.equals("long")) {
					long[] longArray = (long[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						longArray[i] = ((Long)elements[i]).longValue();
					value = longArray;

				} else if (typeName.equals("float")) {
					float[] floatArray = (float[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						floatArray[i] = ((Float)elements[i]).floatValue();
					value = floatArray;

				} else if (typeName.equals("double")) {
					double[] doubleArray = (double[])Array.newInstance(elementType, count);
					for (int i = 0; i < count; i++)
						doubleArray[i] = ((Double)elements[i]).doubleValue();
					value = doubleArray;

				} else {
					throw new ExecutionException(true, new IllegalStateException("Invalid element type for array: " + typeName));
				}
			} else {
				// Array.newInstance with a non-primitive class yields a subclass of Object[], so
				// the cast holds. arraycopy checks each element against that class and throws
				// ArrayStoreException on a mismatch.
				Object[] array = (Object[])Array.newInstance(elementType, count);
				System.arraycopy(elements, 0, array, 0, count);
				value = array;
			}

			// The result type is the created array's runtime class, not the declared type.
			return ExecutionResult.normalCompletion(value.getClass(), value);
		} catch (ExecutionException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new ExecutionException(false, exception);
		}
	}

	/**
	 * Collects this node's own comments first, then the type's, then each child's in order.
	 */
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		type.addAllCommentsTo(comments);
		int count = expressions.length;
		for (int i = 0; i < count; i++)
			expressions[i].addAllCommentsTo(comments);
	}

	protected void writeDebugString(StringBuffer buffer) {
		int count = expressions.length;
		buffer.append('{');
		for (int i = 0; i < count; ++i) {
			if (i > 0)
				buffer.append(", ");
			expressions[i].writeDebugString(buffer);
		}
		buffer.append('}');
	}

	/**
	 * Counts array nesting. For int[][] the component is int[], which recurses to 1, and adding 1
	 * gives 2; a non-array class has no component type and gives 0.
	 */
	private int getDepth(Class arrayClass) {
		Class elementClass = arrayClass.getComponentType();
		if (elementClass == null)
			return 0;
		if (elementClass.isArray())
			return getDepth(elementClass) + 1;
		return 1;
	}
}
