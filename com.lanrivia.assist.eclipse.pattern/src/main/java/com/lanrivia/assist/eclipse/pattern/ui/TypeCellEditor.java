package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypeType;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.SubtypeHierarchyScope;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Cell editor whose button opens the JDT type dialog; a chosen type comes back as a TypedValue of
 * TypeType.
 */
public class TypeCellEditor extends DialogCellEditor {
	
	// State variables
	protected boolean allowReadOnly = false;
	protected Type variableType;
	protected IType rootType;

/**
 * Create a variable type chooser.
 */
public TypeCellEditor(Composite wizard) {
	super(wizard);
}

/**
 * Get the variable type for this cell editor.
 */
public Type getVariableType() {
	return variableType;
}

/**
 * Set the variable type for this cell editor.
 */
public void setVariableType(Type type) {
	variableType = type;
}

/**
 * Get the flag indicating whether readonly types are allowed.
 */
public boolean getAllowReadOnly() {
	return allowReadOnly;
}

/**
 * Set the flag indicating whether readonly types are allowed.
 */
public void setAllowReadOnly(boolean allowed) {
	allowReadOnly = allowed;
}

/**
 * Get the type that serves as the root (and base) type for
 * this editor.  When this is non-null, only types that
 * extend the root (or implement the root) will be shown.
 */
public IType getRootType() {
	return rootType;
}

/**
 * Set the type that serves as the root (and base) type for
 * this editor.  <code>null</code> indicates every type
 * should be shown.
 */
public void setRootType(IType type) {
	rootType = type;
}

/**
 * Present a class, interface, or class or interface
 * types selection dialog.
 */
protected Object openDialogBox(Control cellEditorWindow) {
	SelectionDialog dialog = null;
	// Work out whether the user wants to see classes,
	// interfaces, or both...
	int typeTypes = 0;
	if (variableType == TypeManager.CLASS_TYPE) {
		typeTypes = IJavaElementSearchConstants.CONSIDER_CLASSES;
	} else if (variableType == TypeManager.INTERFACE_TYPE) {
		typeTypes = IJavaElementSearchConstants.CONSIDER_INTERFACES;
	} else {
		// Anything other than the class or interface type, including null, takes this branch;
		// CONSIDER_TYPES is CONSIDER_CLASSES | CONSIDER_INTERFACES.
		typeTypes = IJavaElementSearchConstants.CONSIDER_TYPES;
	}
	try {
		IType rootType = getRootType();
		IJavaSearchScope searchScope;
		// Without a root type the whole workspace is searched; otherwise only the root's subtype
		// hierarchy.
		if (rootType == null) {
			searchScope = SearchEngine.createWorkspaceScope();
		} else {
			searchScope = new SubtypeHierarchyScope(rootType);
		}
		Shell shell = cellEditorWindow.getShell();
		// The last argument turns off multiple selection, so only the first result is used below.
		dialog = JavaUI.createTypeDialog(shell,
			new ProgressMonitorDialog(shell),
			searchScope,
			typeTypes,
			false);
		dialog.setTitle("Select a type");
		dialog.setMessage("Choose a type to be the value in the column:");
	
	} catch (JavaModelException exception) {
		Logger.log(exception);
		// Returning null leaves the cell value unchanged, as do cancel, an empty result and a
		// refused type.
		return null;
	}
	if (dialog.open() == MessageDialog.CANCEL) {
		return null;
	} else {
		Object[] result = dialog.getResult();
		if (result == null || result.length == 0) {
			return null;
		} else {
			ArrayList disallowed = new ArrayList();
			IType type = (IType)result[0];
			// Read-only types pass only when allowed; otherwise the user is told and nothing is
			// returned.
			if (getAllowReadOnly() || !type.isReadOnly()) {
				return new TypedValue(new TypeType(), type);
			} else {
				disallowed.add(type);
				CodeProUI.showMessage(
						"The type could not be added because it is read-only: " + type.getElementName());
			}
		}
	}
	return null;
}

}
