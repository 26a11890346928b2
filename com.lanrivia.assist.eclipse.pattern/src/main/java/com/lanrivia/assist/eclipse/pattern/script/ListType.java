/*
 * Describes list-valued script values. A value passes isValid as either a java.util.List or an
 * Object array, and asList gives both a common List view, so the size and isEmpty fields and
 * toString share one path. Other field names go to the base Type.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import java.util.Arrays;
import java.util.List;

/**
 * The type of lists of values of one element type. A value is a List or an array of TypedValues.
 */
public class ListType extends Type {

	protected Type elementType;

	public ListType(Type elementType) {
		// An element type named parameter gives the name list(parameter); a null element type
		// gives list(?).
		super("list(" + (elementType == null ? "?" : elementType.getName()) + ")");
		this.elementType = elementType;
	}

	public Type getElementType() {
		return elementType;
	}

	public boolean isValid(Object value) {
		return value instanceof List || value instanceof Object[];
	}

	public boolean definesField(String fieldName) {
		return "size".equals(fieldName) || "isEmpty".equals(fieldName) || super.definesField(fieldName);
	}

	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		// size and isEmpty are answered here only for a valid value; otherwise the name goes to
		// the base Type.
		if ("size".equals(fieldName) && isValid(value)) {
			return new TypedValue(TypeManager.INTEGER_TYPE, new Integer(asList(value).size()));
		}
		if ("isEmpty".equals(fieldName) && isValid(value)) {
			return new TypedValue(TypeManager.BOOLEAN_TYPE, asList(value).isEmpty() ? Boolean.TRUE : Boolean.FALSE);
		}
		return super.getField(fieldName, value);
	}

	/**
	 * The elements separated by commas, e.g. "a, b, c".
	 */
	public String toString(Object value) {
		StringBuffer buffer = new StringBuffer();
		List list = asList(value);
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(list.get(i));
		}
		return buffer.toString();
	}

	protected List asList(Object value) {
		return value instanceof Object[] ? Arrays.asList((Object[]) value) : (List) value;
	}
}
