package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.StringType;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeType;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class TypeColumnDescription extends JavaElementColumnDescription {
	
	// State variables
	protected boolean allowPrimitive = true;
	protected boolean allowVoid = true;
	protected Type variableType;
	protected String rootTypeName;

	public Type getElementType() {
		return variableType;
	}

	public boolean allowPrimitive() {
		return allowPrimitive;
	}

	public void setAllowPrimitive(boolean primitive) {
		allowPrimitive = primitive;
	}

	public boolean allowVoid() {
		return allowVoid;
	}

	public void setAllowVoid(boolean canBeVoid) {
		allowVoid = canBeVoid;
	}

	public Type getVariableType() {
		return variableType;
	}

	public void setVariableType(Type type) {
		variableType = type;
	}

	public String getRootTypeName() {
		return rootTypeName;
	}

	public void setRootTypeName(String typeName) {
		rootTypeName = typeName;
	}


	/**
	 * Compute the Java type or other value for a given string.
	 */
	public TypedValue parseValue(String string) {
		IJavaProject project = accessor.getProject();
		if (project == null) {
			// If the project is not available, we can't lookup
			// a type (so leave it as it is)...
			return new TypedValue(new StringType(), string);
		} else {
			// Convert it to a type if possible...
			IType type;
			try {
				// A failed lookup is treated the same as a type that was not found.
				type = project.findType(string);
			} catch (JavaModelException exception) {
				type = null;
			}
			// Even when no type is found the value is typed as TypeType, carrying the original
			// string instead of an IType.
			return new TypedValue(new TypeType(), (type != null) ? (Object) type : string);
		}
	}


	/**
	 * Create a type chooser cell editor.
	 */
	public CellEditor createCellEditor(Composite wizard) {
		TypeCellEditor editor;
		// Primitives need the combo-based editor; allowVoid matters only for that one.
		if (allowPrimitive) {
			editor = new TypeOrPrimitiveCellEditor(wizard, allowVoid);
		} else {
			editor = new TypeCellEditor(wizard);		
		}
		editor.setVariableType(getVariableType());
		// The root type is resolved once, when the editor is created, against the project
		// available then.
		editor.setRootType(getRootType());
		editor.setAllowReadOnly(getAllowReadOnly());
		return editor;
	}
	
	/**
	 * Get the type that serves as the root (and base) type for
	 * this editor.  When this is non-null, only types that
	 * extend the root (or implement the root) will be shown.
	 */
	protected IType getRootType() {
		// Null when no name is set, no project is available, the type is missing or the lookup
		// fails; the editor then searches the whole workspace.
		if (rootTypeName != null) {
			IJavaProject project = accessor.getProject();
			if (project != null) {
				try {
					return project.findType(rootTypeName);
				} catch (JavaModelException exception) {
					return null;
				}
			}
		}
		return null;
	}

}
