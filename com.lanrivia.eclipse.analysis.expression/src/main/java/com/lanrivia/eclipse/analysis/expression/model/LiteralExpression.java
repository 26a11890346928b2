/*
 * Represents a literal as a type name plus the plain text of its value, and turns that pair into
 * three forms: Java source text through writeOn, a runtime value with its class through execute,
 * and a type expression through getType. getPrimitiveValue and getResultClass test the same type
 * names in the same order, so the value produced and the class reported for it stay matched. A
 * copy is built only when an assertion value changes; otherwise the same instance is shared.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

/**
 * A literal value: null, a boolean, a primitive number or character, or a string. The value is
 * held as its type name ("int", "char", "java.lang.String", "null", ...) and its encoding, the
 * plain text of the value (for a string or a character, the unquoted, unescaped characters).
 */
public class LiteralExpression extends ExecutableExpression {

	//-----
	// Statics
	//-----
	public static final LiteralExpression NULL_VALUE = new LiteralExpression("null", "null");
	public static final LiteralExpression TRUE_VALUE = new LiteralExpression("boolean", "true");
	public static final LiteralExpression FALSE_VALUE = new LiteralExpression("boolean", "false");

	/**
	 * Holds "java.lang.String" and is compared with equals, so a string literal must be created
	 * with the fully qualified name; "String" alone falls through to the default branches.
	 */
	private static final String STRING_TYPE_NAME = String.class.getName();


	//-----
	// Instance Property Values
	//-----
	private String typeName;
	private String encoding;


	//-----
	// Constructors
	//-----
	public LiteralExpression(String typeName, String encoding) {
		// Every other method dereferences both fields without a check, so null is rejected here;
		// an empty encoding is still accepted.
		if (typeName == null)
			throw new IllegalArgumentException("typeName cannot be null");
		if (encoding == null)
			throw new IllegalArgumentException("encoding cannot be null");
		this.typeName = typeName;
		this.encoding = encoding;
	}


	//-----
	// Properties
	//-----
	public String getTypeName() {
		return typeName;
	}

	public String getEncoding() {
		return encoding;
	}

	public boolean isNull() {
		return typeName.equals("null");
	}

	public boolean isPrimary() {
		return true;
	}

	public TypeExpression getType() {
		// The null literal has no type of its own and reports Object, which matches the Object
		// class that getResultClass gives it.
		if (isNull())
			return TypeExpression.forType("java.lang", "Object");
		// Example: "java.lang.String" splits at its last dot into package "java.lang" and name
		// "String"; "int" has no dot and becomes a primitive type.
		int index = typeName.lastIndexOf('.');
		if (index < 0)
			return TypeExpression.forPrimitiveType(typeName);
		return TypeExpression.forType(typeName.substring(0, index), typeName.substring(index + 1));
	}

	/**
	 * Answer the value as a Java object: a wrapper for a primitive, the String for a string
	 * (interned, as the JVM holds string literals), and null for the null literal.
	 */
	public Object getPrimitiveValue() {
		if (typeName.equals("boolean"))
			return Boolean.valueOf(encoding);
		if (typeName.equals("byte"))
			return Byte.valueOf(encoding);
		// Only the first character is used; an empty encoding throws
		// StringIndexOutOfBoundsException, which execute wraps.
		if (typeName.equals("char"))
			return Character.valueOf(encoding.charAt(0));
		if (typeName.equals("short"))
			return Short.valueOf(encoding);
		// The valueOf parsers take plain decimal text, so text such as "0x1F" or "5L" throws
		// NumberFormatException, which execute turns into an ExecutionException.
		if (typeName.equals("int"))
			return Integer.valueOf(encoding);
		if (typeName.equals("long"))
			return Long.valueOf(encoding);
		if (typeName.equals("float"))
			return Float.valueOf(encoding);
		if (typeName.equals("double"))
			return Double.valueOf(encoding);
		if (typeName.equals(STRING_TYPE_NAME))
			return encoding.intern();
		// Any other type name, "null" included, yields null.
		return null;
	}


	//-----
	// Copy
	//-----
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		// When no assertion value was replaced, the same node is returned, so unchanged trees keep
		// sharing it.
		if (!assertionCopy.copyRequired())
			return this;
		LiteralExpression copy = new LiteralExpression(typeName, encoding);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}


	//-----
	// Compilation
	//-----
	public void writeOn(CodeWriter writer, CompilationContext context) {
		if (typeName.equals(STRING_TYPE_NAME)) {
			writer.print('"');
			for (int i = 0; i < encoding.length(); i++)
				writeEscaped(writer, encoding.charAt(i), '"');
			writer.print('"');
		} else if (typeName.equals("char")) {
			writer.print('\'');
			writeEscaped(writer, encoding.charAt(0), '\'');
			writer.print('\'');
		} else if (typeName.equals("byte") || typeName.equals("short")) {
			// an int constant needs a cast to pass as a byte or short argument
			writer.print('(');
			writer.print(typeName);
			writer.print(") ");
			writer.print(encoding);
		} else if (typeName.equals("long")) {
			// The suffix lets a value outside the int range compile as a long: encoding
			// "3000000000" is written as 3000000000L.
			writer.print(encoding);
			writer.print('L');
		} else if (typeName.equals("float")) {
			// Without the suffix, text such as "1.5" would be read as a double constant.
			writer.print(encoding);
			writer.print('F');
		} else {
			// int, double, boolean and null values are written as their text with nothing added.
			writer.print(encoding);
		}
	}


	//-----
	// Analysis
	//-----
	public void accept(ExpressionVisitor visitor) {
		// There are no children, so the result of visit is not consulted.
		visitor.preVisit(this);
		visitor.visit(this);
		visitor.endVisit(this);
		visitor.postVisit(this);
	}


	//-----
	// Execution
	//-----
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		try {
			// A badly formed encoding fails inside getPrimitiveValue and is reported as an
			// ExecutionException rather than escaping as a runtime exception.
			return ExecutionResult.normalCompletion(getResultClass(), getPrimitiveValue());
		} catch (RuntimeException badEncoding) {
			throw new ExecutionException(true, badEncoding);
		}
	}


	//-----
	// Debug
	//-----
	protected void writeDebugString(StringBuffer buffer) {
		// writeOn never reads its context, so the null context and writer are enough to render the
		// literal for debugging.
		CodeWriter writer = new CodeWriter(null);
		writeOn(writer, null);
		buffer.append(writer.getString());
	}


	//-----
	// Helper
	//-----
	private Class getResultClass() {
		if (typeName.equals("boolean"))
			return boolean.class;
		if (typeName.equals("byte"))
			return byte.class;
		if (typeName.equals("char"))
			return char.class;
		if (typeName.equals("short"))
			return short.class;
		if (typeName.equals("int"))
			return int.class;
		if (typeName.equals("long"))
			return long.class;
		if (typeName.equals("float"))
			return float.class;
		if (typeName.equals("double"))
			return double.class;
		if (typeName.equals(STRING_TYPE_NAME))
			return String.class;
		return Object.class;
	}

	private static void writeEscaped(CodeWriter writer, char character, char quote) {
		switch (character) {
			// The named escapes are checked before the quote test, so a backslash is always
			// doubled.
			case '\b': writer.print("\\b"); return;
			case '\t': writer.print("\\t"); return;
			case '\n': writer.print("\\n"); return;
			case '\f': writer.print("\\f"); return;
			case '\r': writer.print("\\r"); return;
			case '\\': writer.print("\\\\"); return;
		}
		// Only the enclosing quote is escaped: a single quote inside a string and a double quote
		// inside a char are written as they are.
		if (character == quote) {
			writer.print('\\');
			writer.print(character);
		} else if (character < 0x20 || character > 0x7e) {
			String hex = Integer.toHexString(character);
			writer.print("\\u");
			for (int i = hex.length(); i < 4; i++)
				writer.print('0');
			writer.print(hex);
		} else {
			writer.print(character);
		}
	}
}
