/*
 * Script type named sourceFolder whose values are IPackageFragmentRoot objects; it offers exists,
 * name and project fields and hands every other field name to Type.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;

/**
 * SourceFolderType is a type for script variables bound to java source folders
 */
public class SourceFolderType extends Type {
	public SourceFolderType() {
		super("sourceFolder");
	}
public boolean isValid(Object value) {
	return (value instanceof IPackageFragmentRoot);
}
public boolean definesField(String fieldName) {
	if("exists".equals(fieldName) || "name".equals(fieldName) || "project".equals(fieldName)) {
		return true;
	}
	return super.definesField(fieldName);
}
public TypedValue getField(String fieldName, Object value) throws EvaluationException {
	if("exists".equals(fieldName)) {
		// exists is true only for a real package fragment root and false for any other value, such
		// as a plain name string.
		boolean exists = (value instanceof IPackageFragmentRoot);
		return new TypedValue(TypeManager.BOOLEAN_TYPE, (exists) ? Boolean.TRUE : Boolean.FALSE);
	} else if("name".equals(fieldName)) {
		String name;
		if(value instanceof IPackageFragmentRoot) {
			name = ((IPackageFragmentRoot)value).getElementName();
		} else {
			// Any other value is cast to String, so a folder given by name reports that name; an
			// object of another class raises ClassCastException.
			name = (String)value;
		}
		return new TypedValue(TypeManager.STRING_TYPE, name);
	} else if("project".equals(fieldName)) {
		IJavaProject project;
		if(value instanceof IPackageFragmentRoot) {
			project = ((IPackageFragmentRoot)value).getJavaProject();
		} else {
			// Without a root, the project field is a PROJECT_TYPE value wrapping null.
			project = null;
		}
		return new TypedValue(TypeManager.PROJECT_TYPE, project);
	}
	return super.getField(fieldName, value);
}
public String toString(Object value) {
	// Unlike getField, this requires the value to be a package fragment root.
	return ((IPackageFragmentRoot)value).getElementName();
}
}
