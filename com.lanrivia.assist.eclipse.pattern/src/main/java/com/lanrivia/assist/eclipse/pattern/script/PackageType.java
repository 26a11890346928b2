/*
 * Describes package values, which are either an IPackageFragment or a plain name String for a
 * package not yet created; name and exists accept both forms.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import org.eclipse.jdt.core.IPackageFragment;

/**
 * The type of packages. A value is an IPackageFragment or, for a package that does not exist
 * yet, its name.
 */
public class PackageType extends Type {

	public PackageType() {
		super("package");
	}

	public boolean isValid(Object value) {
		return value instanceof IPackageFragment || value instanceof String;
	}

	public boolean definesField(String fieldName) {
		return "name".equals(fieldName) || "exists".equals(fieldName) || super.definesField(fieldName);
	}

	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		if ("name".equals(fieldName)) {
			return new TypedValue(TypeManager.STRING_TYPE, toString(value));
		}
		if ("exists".equals(fieldName)) {
			// A String value always reports exists as false; a fragment asks JDT whether it
			// exists.
			boolean exists = value instanceof IPackageFragment && ((IPackageFragment) value).exists();
			return new TypedValue(TypeManager.BOOLEAN_TYPE, exists ? Boolean.TRUE : Boolean.FALSE);
		}
		return super.getField(fieldName, value);
	}

	public String toString(Object value) {
		if (value instanceof IPackageFragment) {
			return ((IPackageFragment) value).getElementName();
		}
		// A null value gives an empty name rather than null.
		return value == null ? "" : value.toString();
	}
}
