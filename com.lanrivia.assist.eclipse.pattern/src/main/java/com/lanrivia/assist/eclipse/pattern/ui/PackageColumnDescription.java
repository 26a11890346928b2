/*
 * Describes a table column whose cells hold Java packages. parseValue turns stored text into a
 * package value, and the cell editor lets the user pick a package through the JDT package dialog.
 * Both look up the project through accessor and fall back to plain package names when no project
 * or matching fragment is available.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.PackageType;
import com.lanrivia.assist.eclipse.pattern.script.StringType;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class PackageColumnDescription extends JavaElementColumnDescription {


	public Type getElementType() {
		return TypeManager.PACKAGE_TYPE;
	}
	
	
	/**
	 * Without a project the text stays a string-typed value. With one it becomes a package-typed
	 * value wrapping the matching fragment, or the raw text when no fragment matches or the lookup
	 * fails.
	 */
	public TypedValue parseValue(String string) {
		IJavaProject project = accessor.getProject();
		if (project == null) {
			return new TypedValue(new StringType(), string);
		} else {
			Object result;
			try {
				result = getFragmentNamed(project.getPackageFragments(), string);
			} catch (JavaModelException e) {
				result = string;
			}
			return new TypedValue(new PackageType(), result);
		}
	}
	
	
	
	// Cell editor
	
	
	public CellEditor createCellEditor(Composite parent) {
		return new PackageCellEditor(this, parent);
	}
	
	
	
	/**
	 * Linear search by exact element name. The first match wins, and the name itself is returned
	 * when nothing matches, so callers get either a fragment or a String.
	 */
	protected Object getFragmentNamed(IPackageFragment[] fragments, String packageName) {
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i].getElementName().equals(packageName)) {
				return fragments[i];
			}
		}
		return packageName;
	}
	
	
	
	protected static class PackageCellEditor extends DialogCellEditor {
		
		
		final PackageColumnDescription description;
		
		public PackageCellEditor(PackageColumnDescription description, Composite parent) {
			super(parent);
			this.description = description;
		}
		
		protected Object openDialogBox(Control cellEditorWindow) {
			SelectionDialog dialog;
			int style;
			
			// Binary packages are offered only when read-only elements are allowed.
			if (description.getAllowReadOnly()) {
				style = IJavaElementSearchConstants.CONSIDER_BINARIES;
			} else {
				style = 0;
			}
			
			try {
				Shell shell = cellEditorWindow.getShell();
				IJavaProject project = description.accessor.getProject();
				dialog = JavaUI.createPackageDialog(shell, project, style);
				dialog.setTitle("Select a package");
				dialog.setMessage("Choose a package to be the value in the cell:");
				// Returning null tells DialogCellEditor to keep the cell's current value; this
				// covers cancel, an empty result and a logged lookup failure.
				if (dialog.open() == SelectionDialog.CANCEL) {
					return null;
				}
				
				Object[] packages = dialog.getResult();
				if (packages == null || packages.length == 0) {
					return null;
				} else {
					// Only the first selected package becomes the cell value.
					IPackageFragment fragment = (IPackageFragment) packages[0];
					return fragment;
				}
			} catch (JavaModelException e) {
				Logger.log(e);
				return null;
			}
		}
		
	}
	
	
}
