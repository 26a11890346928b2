package com.lanrivia.assist.eclipse.pattern.script;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of named, typed values, such as one row of a table variable.
 */
public class Aggregate {

	protected Map fields = new LinkedHashMap();

	/**
	 * Answers the value of the field, or null if it was never set.
	 */
	public TypedValue getField(String fieldName) {
		return (TypedValue) fields.get(fieldName);
	}

	public void setField(String fieldName, TypedValue value) {
		fields.put(fieldName, value);
	}

	/**
	 * Fields in the order they were first set, e.g. "name=count,type=int".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append(entry.getKey());
			buffer.append("=");
			buffer.append(entry.getValue());
		}
		return buffer.toString();
	}
}
