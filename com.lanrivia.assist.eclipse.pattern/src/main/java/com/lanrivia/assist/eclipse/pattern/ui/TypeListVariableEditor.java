package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.util.SubtypeHierarchyScope;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class TypeListVariableEditor extends JavaElementListVariableEditor {
	
	// State variables
	protected Type variableType;
	protected String rootTypeName;

	/**
	 * Get the variable type for this list editor.
	 */
	public Type getVariableType() {
		return variableType;
	}

	/**
	 * Set the variable type for this list editor.
	 */
	public void setVariableType(Type type) {
		variableType = type;
	}

	/**
	 * Get the type that serves as the root (and base) type for
	 * this editor.  When this is non-null, only types that
	 * extend the root (or implement the root) will be shown.
	 */
	public String getRootTypeName() {
		return rootTypeName;
	}

	/**
	 * Set the type that serves as the root (and base) type for
	 * this editor.  <code>null</code> indicates every type
	 * should be shown.
	 */
	public void setRootTypeName(String typeName) {
		rootTypeName = typeName;
	}
	
	/**
	 * Return the list of values that should be initial values
	 * in the list.
	 */
	public Object[] getInitialValues() {
		String[] strings = initialValueStrings;
		if (strings == null) {
			// Without configured strings the defaults are returned as they are, with no type
			// lookup.
			return DEFAULT_INITIAL_VALUE_STRINGS;
		} else {
			// If the project is not available, we can't lookup a type...
			IJavaProject project = accessor.getProject();
			if (project == null) {
				return strings;
			} else {
				// Convert them to types if possible, otherwise leave them alone...
				Object[] types = new Object[strings.length];
				for (int i = 0; i < strings.length; i++) {
					try {
						types[i] = project.findType(strings[i]);
					} catch (JavaModelException exception) {
						types[i] = null;
					}
					// The array mixes ITypes with the original strings for names that could not be
					// resolved, including failed lookups.
					if (types[i] == null) {
						types[i] = strings[i];
					}
				}
				return types;
			}
		}
	}
	
	/**
	 * Return the list element type.
	 */
	public Type getListElementType() {
		return variableType;
	}
	
	/**
	 * Get the type that serves as the root (and base) type for
	 * this editor.  When this is non-null, only types that
	 * extend the root (or implement the root) will be shown.
	 */
	protected IType getRootType() {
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
	
	/**
	 * Let the user choose types and add them to the list.
	 */
	protected void addButtonSelected() {
		SelectionDialog dialog = null;
		Shell shell = getShell();
		// Work out whether the user wants to see classes,
		// interfaces, or both...
		int searchType = 0;
		if (variableType == TypeManager.CLASS_TYPE) {
			// Same class, interface or both choice as the type cell editor; CONSIDER_TYPES is
			// CONSIDER_CLASSES | CONSIDER_INTERFACES.
			searchType = IJavaElementSearchConstants.CONSIDER_CLASSES;
		} else if (variableType == TypeManager.INTERFACE_TYPE) {
			searchType = IJavaElementSearchConstants.CONSIDER_INTERFACES;
		} else {
			searchType = IJavaElementSearchConstants.CONSIDER_TYPES;
		}
		try {
			IType rootType = getRootType();
			IJavaSearchScope searchScope;
			// Without a root type the whole workspace is searched; otherwise only the root's
			// subtype hierarchy.
			if (rootType == null) {
				searchScope = SearchEngine.createWorkspaceScope();
			} else {
				searchScope = new SubtypeHierarchyScope(rootType);
			}
			dialog = JavaUI.createTypeDialog(shell,
				new ProgressMonitorDialog(shell),
				searchScope,
				searchType,
				false);
			dialog.setTitle("Select a type");
			dialog.setMessage("Choose a type to be added to the list:");
		
		} catch (JavaModelException exception) {
			Logger.log(exception);
			// A failed lookup is logged and the add is abandoned without touching the list.
			return;
		}
		if (dialog.open() == MessageDialog.CANCEL) {
			return;
		}
		Object[] result = dialog.getResult();
		// The refresh and the edited event run for any non-null result, even when every chosen
		// type was refused.
		if (result != null) {
			ArrayList disallowed = new ArrayList();
			for (int i = 0; i < result.length; i++) {
				IType type = (IType)result[i];
				// Read-only types are collected and reported together rather than added.
				if (getAllowReadOnly() || !type.isReadOnly()) {
					getContentProvider().addElement(type);
				} else {
					disallowed.add(type);
				}
			}
			if (!disallowed.isEmpty()) {
				StringBuffer buffer = new StringBuffer();
				// Names are joined with ", ", e.g. types A and B give "A, B".
				for (int i = 0; i < disallowed.size(); i++) {
					if (i > 0) {
						buffer.append(", ");
					}
					buffer.append(((IType)disallowed.get(i)).getElementName());
				}
				CodeProUI.showMessage(
						"The following types could not be added because they are read-only: " +
						buffer.toString());
			}
			listViewer.refresh();
			fireEditedEvent();
		}
	}
}
