/*
 * Wraps a method parameter's ILocalVariable for scripts, answering its name and its type as
 * readable text.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.Signature;

/**
 * The type of method parameters. A value is the ILocalVariable of the parameter.
 */
public class ParameterType extends Type {

	public ParameterType() {
		super("parameter");
	}

	public boolean isValid(Object value) {
		return value instanceof ILocalVariable;
	}

	public boolean definesField(String fieldName) {
		return "name".equals(fieldName) || "type".equals(fieldName) || super.definesField(fieldName);
	}

	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		// Each field is answered here only for an ILocalVariable value; any other value or name
		// goes to the base Type.
		if ("name".equals(fieldName) && isValid(value)) {
			return new TypedValue(TypeManager.STRING_TYPE, ((ILocalVariable) value).getElementName());
		}
		if ("type".equals(fieldName) && isValid(value)) {
			// getTypeSignature gives a signature such as QString;, which Signature.toString turns
			// into String.
			return new TypedValue(TypeManager.TYPE_TYPE, Signature.toString(((ILocalVariable) value).getTypeSignature()));
		}
		return super.getField(fieldName, value);
	}

	public String toString(Object value) {
		return value instanceof ILocalVariable ? ((ILocalVariable) value).getElementName() : String.valueOf(value);
	}
}
