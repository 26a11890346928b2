package com.lanrivia.assist.eclipse.preferences;

/**
 * One line from a .options file. The key and value are parsed lazily on first access.
 */
public class TraceOption {

	private String line;

	private String key;

	private String value;

	public TraceOption(String line) {
		this.line = line;
	}

	public String getLine() {
		return line;
	}

	public String getKey() {
		// parseLine fills both fields, so a non-null key means the value is set as well.
		if (key == null) {
			parseLine();
		}
		return key;
	}

	public String getValue() {
		if (value == null) {
			parseLine();
		}
		return value;
	}

	/**
	 * A line without '=' becomes key = whole line (untrimmed) and value = "". For example, " a/b =
	 * true " with '=' gives key "a/b" and value "true".
	 */
	private void parseLine() {
		int index = line.indexOf('=');
		if (index == -1) {
			key = line;
			value = "";
		} else {
			key = line.substring(0, index).trim();
			value = line.substring(index + 1).trim();
		}
	}

	/**
	 * Compares this object against the specified object. The result is
	 * <code>true</code> if and only if the argument is not <code>null</code>
	 * and is a <code>TraceOption</code> object having the same <i>key</i> and
	 * <i>value</i> values as this one.
	 * 
	 * @param obj
	 *            the object to compare this <code>TraceOption</code> object
	 *            against.
	 * @return <code>true</code> if the objects are the same; <code>false</code>
	 *         otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TraceOption)) {
			return false;
		}
		TraceOption traceOption = (TraceOption) obj;

		// Equality ignores spacing around '=', so "a=true" equals "a = true", while getLine and
		// toString keep the raw text.
		if (getKey().equals(traceOption.getKey())
				&& getValue().equals(traceOption.getValue())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a hashcode for this trace option, consistent with equals.
	 * 
	 * @return a hashcode for this trace option.
	 */
	public int hashCode() {
		return getKey().hashCode() * 31 + getValue().hashCode();
	}

	public String toString() {
		return new StringBuffer("TraceOption[").append(line).append("]")
				.toString();
	}
}
