/*
 * Manages a list variable whose elements are Java packages. It turns saved package names into
 * fragments of the accessor's project and adds packages picked in the JDT package dialog.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class PackageListVariableEditor extends JavaElementListVariableEditor {


	/**
	 * Returns the defaults when no names were stored, and the names unchanged when there is no
	 * project or listing fragments fails. Otherwise it returns one entry per name: the matching
	 * fragment, or the name itself if none matches.
	 */
	public Object[] getInitialValues() {
		String[] packageNames = initialValueStrings;
		if (packageNames == null) {
			return DEFAULT_INITIAL_VALUE_STRINGS;
		}
		
		IJavaProject project = accessor.getProject();
		if (project == null) {
			return packageNames;
		} else {
			Object[] packages = new Object[packageNames.length];
			try {
				IPackageFragment[] fragments = project.getPackageFragments();
				for (int i = 0; i < packageNames.length; i++) {
					packages[i] = getFragmentNamed(fragments, packageNames[i]);
				}
				return packages;
			} catch (JavaModelException e) {
				return packageNames;
			}
		}
	}
	
	public Type getListElementType() {
		return TypeManager.PACKAGE_TYPE;
	}
	
	
	
	protected void addButtonSelected() {
		SelectionDialog dialog = null;
		Object[] results;
		int style;
		
		Shell shell = getShell();
		IJavaProject project = accessor.getProject();
		try {
			// Binary packages are offered only when read-only elements are allowed.
			if (getAllowReadOnly()) {
				style = IJavaElementSearchConstants.CONSIDER_BINARIES;
			} else {
				style = 0;
			}
			
			dialog = JavaUI.createPackageDialog(shell, project, style);
			dialog.setTitle("Select a Package");
			dialog.setMessage("Choose the packages to be added to the list:");
			// Cancel leaves the list untouched and fires no edit.
			if (dialog.open() == SelectionDialog.CANCEL) {
				return;
			}
			
			results = dialog.getResult();
			if (results != null) {
				IPackageFragment fragment;
				
				// Every selected package is appended, then the viewer is refreshed once and a
				// single edit event is fired.
				for (int i = 0; i < results.length; i++) {
					fragment = (IPackageFragment) results[i];
					getContentProvider().addElement(fragment);
				}
				listViewer.refresh();
				fireEditedEvent();
			}
		} catch (JavaModelException e) {
			Logger.log(e);
		}
	}
	
	
	
	
	/**
	 * Same exact-name lookup as the column description uses: the first match, otherwise the name
	 * as a String.
	 */
	protected Object getFragmentNamed(IPackageFragment[] fragments, String packageName) {
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i].getElementName().equals(packageName)) {
				return fragments[i];
			}
		}
		return packageName;
	}
	
}
