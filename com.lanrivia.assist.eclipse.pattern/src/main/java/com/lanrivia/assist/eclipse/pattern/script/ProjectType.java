/*
 * Describes Java project values, exposing a project's name and whether it exists.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import org.eclipse.jdt.core.IJavaProject;

/**
 * The type of Java projects. A value is an IJavaProject.
 */
public class ProjectType extends Type {

	public ProjectType() {
		super("project");
	}

	public boolean isValid(Object value) {
		return value instanceof IJavaProject;
	}

	public boolean definesField(String fieldName) {
		return "name".equals(fieldName) || "exists".equals(fieldName) || super.definesField(fieldName);
	}

	public TypedValue getField(String fieldName, Object value) throws EvaluationException {
		if ("name".equals(fieldName)) {
			// name goes through toString, so a value that is not an IJavaProject yields an empty
			// name instead of failing.
			return new TypedValue(TypeManager.STRING_TYPE, toString(value));
		}
		if ("exists".equals(fieldName)) {
			// exists is false for a non-project value as well as for a project absent from the
			// workspace.
			boolean exists = value instanceof IJavaProject && ((IJavaProject) value).exists();
			return new TypedValue(TypeManager.BOOLEAN_TYPE, exists ? Boolean.TRUE : Boolean.FALSE);
		}
		return super.getField(fieldName, value);
	}

	public String toString(Object value) {
		return value instanceof IJavaProject ? ((IJavaProject) value).getElementName() : "";
	}
}
