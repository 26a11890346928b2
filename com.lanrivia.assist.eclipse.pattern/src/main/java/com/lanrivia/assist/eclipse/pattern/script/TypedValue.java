package com.lanrivia.assist.eclipse.pattern.script;

/**
 * An expression evaluates to one of these.  A TypedValue
 * combines a reference to the value being represented with a reference to its
 * Type.
 */
public class TypedValue {

	protected Type type;
	protected Object value;
	
	/**
	 * Creates a typed value based on the given type
	 * and java representation of the value.
	 */
	public TypedValue(Type type, Object value) {
		this.type= type;
		this.value= value;
	}
	
	/**
	 * Answers whether or not this typed value represents e.g., an existing Object
	 */
	public boolean isValid() {
		// Validity is decided by the type, e.g. TypeType accepts only an IType or a String.
		return getType().isValid(getValue());
	}
	
	/**
	 * Returns the value of the named field of this value.  The
	 * type system defines what fields are visible and accessible on a type.
	 */
	public TypedValue getField(String fieldName) throws EvaluationException {
		// The type decides which field names are accepted and how each one is computed.
		return getType().getField(fieldName, getValue());
	}
	
	/**
	 * Returns the Type of this value
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Returns the Java representation of this value, such as a
	 * Boolean for a value of boolean type, an IType for a value of
	 * type interface, etc.
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * Two TypedValues are equal if their Object values are equal
	 */
	public boolean isEqualTo(TypedValue val) {
		// Only the wrapped values are compared; the types are ignored. This value must not be
		// null.
		return getValue().equals(val.getValue());
	}

	public String toString() {
		// The text form is decided by the type, e.g. a TypeType value shows its simple name.
		return getType().toString(getValue());
	}
}
