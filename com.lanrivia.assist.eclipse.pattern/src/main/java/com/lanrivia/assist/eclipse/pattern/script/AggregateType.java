/*
 * Describes record-like values whose named fields are read either from an Aggregate object, which
 * answers for its own fields, or from a plain Object[] whose slots follow the order of fieldNames
 * and are typed by the parallel fieldTypes array. Without fieldTypes, only Aggregate values are
 * accepted, read or printed.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import com.lanrivia.eclipse.debug.Logger;

/** The type for all computed aggregates. */
public class AggregateType extends Type {
	
	/** The names of the fields of this aggregate. */
	protected String[] fieldNames;
	
	/** The types of the fields of this aggregate. */
	protected Type[] fieldTypes;
	
	/** Standard constructor. */
	public AggregateType(String[] fieldNames) {
		// Leaves fieldTypes null, so array values fail isValid and reach the error paths of
		// getField and toString.
		this(fieldNames, null); }

	/** Standard constructor. */
	public AggregateType(String[] fieldNames, Type[] fieldTypes) {
		super("aggregate");
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes; }

	/* @see Type.isValid(Object). */
	public boolean isValid(Object value) {
		// An Object[] is only acceptable when the field types are known, because the array itself
		// carries no types.
		return value instanceof Aggregate || (value instanceof Object[]  && fieldTypes != null); }
	
	/* @see Type.definesField(String). */
	public boolean definesField(String fieldName) {
		// Only the listed names count; the inherited check is not consulted.
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldName.equals(fieldNames[i])) {
				return true; } }
		return false; }
	
	/* @see Type.getField(String, Object). */
	public TypedValue getField(String fieldName, Object value)
		throws EvaluationException
	{
		if (value instanceof Aggregate) {
			Aggregate agg = (Aggregate) value;
			TypedValue result = ((Aggregate) value).getField(fieldName);
			// A null answer from the Aggregate means it has no such field.
			if (result == null) {
				throw new EvaluationException(
					"The field \"" + fieldName + "\" is not defined for the aggregate " + agg + ".");
			}
			return result; }
		else if (value instanceof Object[]) {
			if (fieldTypes != null) {
				// The index of the matching name picks both the array slot and its type, e.g.
				// names {"a","b"} and "b" read array[1] typed fieldTypes[1].
				for (int i = 0; i < fieldNames.length; i++) {
					if (fieldName.equals(fieldNames[i])) {
						Object[] array = (Object[]) value;
						if (i < array.length) {
							return new TypedValue(fieldTypes[i], array[i]); }
						else {
							throw new EvaluationException(
								"The field \"" + fieldName + "\" is not defined."); } } } } }
		// Reached for an unknown name, for arrays when fieldTypes is null, and for any other kind
		// of value.
		throw new EvaluationException("Invalid aggregate."); }
	
	/* @see Type.toString(Object). */
	public String toString(Object value) {
		if (value instanceof Aggregate) {
			Aggregate agg = (Aggregate) value;
			return agg.toString(); }
		else if (value instanceof Object[]) {
			if (fieldTypes != null) {
				Object[] array = (Object[]) value;
				// Printing needs exactly one slot per name, while getField tolerates a longer
				// array.
				if (array.length == fieldNames.length) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < fieldNames.length; i++) {
						if (i > 0) {
							buffer.append(","); }
						buffer.append(fieldNames[i]);
						buffer.append("=");
						// For names {"a","b"} the output is "a=" plus the first slot's text, then
						// ",b=" plus the second's.
						buffer.append(fieldTypes[i].toString(array[i])); }
					return buffer.toString(); } } }
		Logger.log("Invalid aggregate."); //$NON-NLS-1$
		return "--invalid--"; }
}
