/*
 * Describes one assertion call to be written as source: a method name plus optional message,
 * expected, actual and delta strings, built through static factories for the standard JUnit assert
 * methods or through customAssert for any other method name. getSource joins the non-null parts
 * into call text, which toString also returns. Equality and hashing use only method name, expected
 * and actual, so lists checked with contains and hash sets treat assertions that differ only in
 * message or delta as duplicates. Required imports and a DBC tag source are carried as extra data
 * for callers.
 */
package com.lanrivia.assist.eclipse.junit.model.proposed;

import java.util.Comparator;
import java.util.HashSet;

/**
 * ProposedUnitTestAssertion represents the assertion in a test case.
 */
public class ProposedUnitTestAssertion {

	private String methodName;
	private String message;
	private String expected;
	private String actual;
	private String delta;
	private String dbcTagSource;
	/**
	 * A set, so repeated imports collapse and getRequiredImports returns them in no fixed order.
	 */
	private HashSet requiredImports;
	/**
	 * Returned when no import was added, so getRequiredImports allocates nothing in that case.
	 */
	private static final String[] EMPTY_REQUIRED_IMPORTS = new String[0];
	/**
	 * Position in this array is the sort rank used by SORT_BY_METHOD_THEN_ACTUAL.
	 */
	private static final String[] METHOD_NAMES = { "assertNotNull", "assertNull", "assertFalse",
			"assertTrue", "assertEquals", "assertSame", "fail" };

	public static final Comparator SORT_BY_METHOD_THEN_ACTUAL = new Comparator() {

		// Returns the rank, or METHOD_NAMES.length (7) for any unlisted name such as assertNotSame
		// or a custom assert method, so all of those sort last together.
		private int getIndex(String methodName) {
			for (int i = 0; i < METHOD_NAMES.length; i++) {
				if (METHOD_NAMES[i].equals(methodName)) {
					return i;
				}
			}
			return METHOD_NAMES.length;
		}

		public int compare(Object firstValue, Object secondValue) {
			ProposedUnitTestAssertion firstAssertion = (ProposedUnitTestAssertion) firstValue;
			ProposedUnitTestAssertion secondAssertion = (ProposedUnitTestAssertion) secondValue;
			int firstIndex = getIndex(firstAssertion.getMethodName());
			int secondIndex = getIndex(secondAssertion.getMethodName());
			if (firstIndex != secondIndex) {
				// Subtraction cannot overflow since both ranks lie in 0..7; assertNull (1) against
				// assertTrue (3) gives -2.
				return firstIndex - secondIndex;
			}
			// Equal ranks fall back to comparing actual, with null first; two fail assertions,
			// both with null actual, compare as 0.
			return safeCompareTo(firstAssertion.getActual(), secondAssertion.getActual());
		}

	};

	public ProposedUnitTestAssertion(String methodName, String message, String expected,
			String actual, String delta) {
		this.methodName = methodName;
		this.message = message;
		this.expected = expected;
		this.actual = actual;
		this.delta = delta;
	}

	public static ProposedUnitTestAssertion assertEquals(String expected, String actual) {
		return new ProposedUnitTestAssertion("assertEquals", null, expected, actual, null);
	}

	public static ProposedUnitTestAssertion assertEquals(String message, String expected,
			String actual) {
		return new ProposedUnitTestAssertion("assertEquals", message, expected, actual, null);
	}

	public static ProposedUnitTestAssertion assertEquals(String message, String expected,
			String actual, String delta) {
		return new ProposedUnitTestAssertion("assertEquals", message, expected, actual, delta);
	}

	public static ProposedUnitTestAssertion assertFalse(String message, String condition) {
		// The condition is stored in the actual slot, which getSource prints after the message.
		return new ProposedUnitTestAssertion("assertFalse", message, null, condition, null);
	}

	public static ProposedUnitTestAssertion assertNotNull(String expression) {
		return new ProposedUnitTestAssertion("assertNotNull", null, null, expression, null);
	}

	public static ProposedUnitTestAssertion assertNotNull(String message, String expression) {
		return new ProposedUnitTestAssertion("assertNotNull", message, null, expression, null);
	}

	public static ProposedUnitTestAssertion assertNotSame(String message, String expected,
			String actual) {
		return new ProposedUnitTestAssertion("assertNotSame", message, expected, actual, null);
	}

	public static ProposedUnitTestAssertion assertNull(String expression) {
		return new ProposedUnitTestAssertion("assertNull", null, null, expression, null);
	}

	public static ProposedUnitTestAssertion assertNull(String message, String expression) {
		return new ProposedUnitTestAssertion("assertNull", message, null, expression, null);
	}

	public static ProposedUnitTestAssertion assertSame(String message, String expected,
			String actual) {
		return new ProposedUnitTestAssertion("assertSame", message, expected, actual, null);
	}

	public static ProposedUnitTestAssertion assertTrue(String condition) {
		return new ProposedUnitTestAssertion("assertTrue", null, null, condition, null);
	}

	public static ProposedUnitTestAssertion assertTrue(String message, String condition) {
		return new ProposedUnitTestAssertion("assertTrue", message, null, condition, null);
	}

	public static ProposedUnitTestAssertion fail(String message) {
		return new ProposedUnitTestAssertion("fail", message, null, null, null);
	}

	public static ProposedUnitTestAssertion customAssert(String classAndMethodName, String argument1) {
		return customAssert(classAndMethodName, argument1, null, null);
	}

	public static ProposedUnitTestAssertion customAssert(String classAndMethodName, String argument1,
			String argument2) {
		return customAssert(classAndMethodName, argument1, argument2, null);
	}

	/**
	 * Arguments fill the expected, actual and delta slots and message stays null, so getSource
	 * prints them in order: customAssert("Check.that", "a", "b") becomes "Check.that(a, b)".
	 */
	public static ProposedUnitTestAssertion customAssert(String classAndMethodName, String argument1,
			String argument2, String argument3) {
		return new ProposedUnitTestAssertion(classAndMethodName, null, argument1, argument2, argument3);
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMessage() {
		return message;
	}

	public String getExpected() {
		return expected;
	}

	public String getActual() {
		return actual;
	}

	public String getDelta() {
		return delta;
	}

	public String getDBCTagSource() {
		return dbcTagSource;
	}

	public void setDBCTagSource(String source) {
		this.dbcTagSource = source;
	}

	public void addRequiredImport(String typeName) {
		if (requiredImports == null) {
			requiredImports = new HashSet();
		}
		requiredImports.add(typeName);
	}

	public String[] getRequiredImports() {
		if (requiredImports == null) {
			return EMPTY_REQUIRED_IMPORTS;
		}
		return (String[]) requiredImports.toArray(new String[requiredImports.size()]);
	}

	public String getSource() {
		// Parts are inserted verbatim, so message and values must already be source text. Example:
		// assertEquals("m", "1", "x", "0.01") yields "assertEquals(m, 1, x, 0.01)", and fail(null)
		// yields "fail()".
		StringBuffer buffer = new StringBuffer();
		buffer.append(methodName);
		buffer.append('(');
		if (message != null) {
			buffer.append(message);
			if (expected != null || actual != null) {
				buffer.append(", ");
			}
		}
		if (expected != null) {
			buffer.append(expected);
			if (actual != null) {
				buffer.append(", ");
			}
		}
		if (actual != null) {
			buffer.append(actual);
		}
		if (delta != null) {
			// The separator is added without checking earlier parts, so a delta is always preceded
			// by ", ".
			buffer.append(", ");
			buffer.append(delta);
		}
		buffer.append(')');
		return buffer.toString();
	}

	public int hashCode() {
		// Agrees with equals, since equal assertions share actual and method name; needs a
		// non-null method name whenever actual is null.
		if (actual == null) {
			return methodName.hashCode();
		}
		return actual.hashCode();
	}

	public boolean equals(Object object) {
		if (!(object instanceof ProposedUnitTestAssertion)) {
			return false;
		}
		ProposedUnitTestAssertion assertion = (ProposedUnitTestAssertion) object;
		// Message, delta, DBC tag source and required imports take no part in equality.
		if (!equals(getMethodName(), assertion.getMethodName())) {
			return false;
		}
		if (!equals(getExpected(), assertion.getExpected())) {
			return false;
		}
		if (!equals(getActual(), assertion.getActual())) {
			return false;
		}
		return true;
	}

	public String toString() {
		return getSource();
	}

	public void accept(ProposedUnitTestVisitor visitor) {
		// The visit result is not checked because an assertion has no children to skip.
		visitor.visit(this);
		visitor.endVisit(this);
	}

	protected boolean equals(String first, String second) {
		// Two nulls count as equal; a null and a non-null string never do.
		if (first == null && second == null) {
			return true;
		}
		if ((first != null) && (second != null)) {
			return first.equals(second);
		}
		return false;
	}

	private static int safeCompareTo(String str1, String str2) {
		// The identity test also covers both strings being null; otherwise a null sorts before any
		// string.
		if (str1 == str2)
			return 0;
		if (str1 == null)
			return -1;
		if (str2 == null)
			return 1;
		return str1.compareTo(str2);
	}

}
