package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Open or show a preference page.
 */
public class OpenPreferencesActionDelegate
	implements IWorkbenchWindowActionDelegate, IExecutableExtension {

/**
 * Null until setInitializationData receives String data.
 */
private String prefPageId = null;

/**
 * @see IExecutableExtension#setInitializationData
 */
public void setInitializationData(	IConfigurationElement config,
											String propertyName,
											Object data) throws CoreException {
	// Only String data sets the page id.
	if (data instanceof String) {
		this.prefPageId = (String) data;
	}
}
/**
 * @see IWorkbenchWindowActionDelegate#init
 */
public void init(IWorkbenchWindow window) {
}
/**
 * @see IActionDelegate#selectionChanged
 */
public void selectionChanged(IAction action, ISelection selection) {
}
/**
 * @see IActionDelegate#run
 */
public void run(IAction actionIgnored) {	
	
	// If the LicensePreferencePage is requested but the analysis bundle is not installed,
	// open the WindowTester License preference page instead.
	if ("com.lanrivia.assist.eclipse.preferences.LicensePreferencePage".equals(prefPageId) && 
			Platform.getBundle("com.lanrivia.assist.eclipse.analysis") == null)
		
		prefPageId = "com.windowtester.swt.runtime.preferences.license";
	
	// The substitution above writes to the field, so every later run keeps the replaced id. The
	// action argument is never used.
	PreferencesUtil.createPreferenceDialogOn(CodeProUI.getShell(), prefPageId, null, null).open();
}

/**
 * @see IWorkbenchWindowActionDelegate#dispose
 */
public void dispose() {
}
}
