/*
 * Exposes a JDT IMethod to scripts as named fields, each wrapped in a TypedValue of a type from
 * TypeManager. getField tests the name against each field in turn. A JavaModelException from the
 * JDT lookups becomes an EvaluationException naming the method, and unknown names go to the base
 * Type.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import java.util.ArrayList;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * The type of methods of Java types. A value is an IMethod.
 */
public class MethodType extends Type {

	public MethodType() {
		super("method");
	}

	public boolean isValid(Object value) {
		return value instanceof IMethod;
	}

	public boolean definesField(String fieldName) {
		return "name".equals(fieldName) || "returnType".equals(fieldName) || "parameters".equals(fieldName)
			|| "declaringType".equals(fieldName) || "isConstructor".equals(fieldName) || "isStatic".equals(fieldName)
			|| "isPublic".equals(fieldName) || super.definesField(fieldName);
	}

	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		// The value must be an IMethod, because the cast happens before any field name is checked.
		IMethod method = (IMethod) value;
		try {
			if ("name".equals(fieldName)) {
				return new TypedValue(TypeManager.STRING_TYPE, method.getElementName());
			}
			if ("returnType".equals(fieldName)) {
				return new TypedValue(TypeManager.TYPE_TYPE, Signature.toString(method.getReturnType()));
			}
			if ("parameters".equals(fieldName)) {
				ILocalVariable[] parameters = method.getParameters();
				ArrayList list = new ArrayList(parameters.length);
				for (int i = 0; i < parameters.length; i++) {
					list.add(new TypedValue(TypeManager.PARAMETER_TYPE, parameters[i]));
				}
				// Each parameter is wrapped as a parameter-typed value. The list gets a new
				// ListType whose element type is TypeManager.PARAMETER_TYPE, so scripts can read
				// its size or isEmpty.
				return new TypedValue(new ListType(TypeManager.PARAMETER_TYPE), list);
			}
			if ("declaringType".equals(fieldName)) {
				return new TypedValue(TypeManager.TYPE_TYPE, method.getDeclaringType());
			}
			if ("isConstructor".equals(fieldName)) {
				return asBoolean(method.isConstructor());
			}
			if ("isStatic".equals(fieldName)) {
				return asBoolean(Flags.isStatic(method.getFlags()));
			}
			if ("isPublic".equals(fieldName)) {
				return asBoolean(Flags.isPublic(method.getFlags()));
			}
		} catch (JavaModelException exception) {
			throw new EvaluationException("Undefined method " + method.getElementName());
		}
		return super.getField(fieldName, value);
	}

	public String toString(Object value) {
		return value instanceof IMethod ? ((IMethod) value).getElementName() : String.valueOf(value);
	}

	private TypedValue asBoolean(boolean value) {
		return new TypedValue(TypeManager.BOOLEAN_TYPE, value ? Boolean.TRUE : Boolean.FALSE);
	}
}
