/*
 * Eclipse action delegate that switches the active workbench window to a perspective whose id
 * arrives as the extension's initialization data string. run needs setInitializationData to have
 * supplied that id first; otherwise it only warns. The static helpers open a perspective by id,
 * list registered perspectives by id prefix, and report a problem both to the plugin log and as a
 * warning dialog.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.ui.CodeProCoreUIPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.util.ArrayList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Open or show a perspective.
 */
public class OpenPerspectiveActionDelegate
	implements IWorkbenchWindowActionDelegate, IExecutableExtension {

	/**
	 * Set only when the extension's initialization data is a String; stays null otherwise.
	 */
	private String perspectiveId;

/**
 * @see IExecutableExtension#setInitializationData
 */
public void setInitializationData(	IConfigurationElement config,
											String propertyName,
											Object data) throws CoreException {
	// Any non-String data, including null, is ignored and leaves the id unchanged.
	if (data instanceof String) {
		this.perspectiveId = (String) data;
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
public void run(IAction action) {
	if (perspectiveId != null) {
		openPerspective(perspectiveId);
	} else {
		// The action's text identifies which contributed action was declared without an id.
		warning("No perspective id for " + action.getText(), null);
	}
}
/**
 * @see IWorkbenchWindowActionDelegate#dispose
 */
public void dispose() {
}
/**
 * Open the given perspective.
 */
public static void openPerspective(String perspectiveId) {
	IWorkbench workbench = PlatformUI.getWorkbench();
	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	// With no active window there is nowhere to show the perspective, so this returns without any
	// warning.
	if (window == null)	{return;}
	IWorkbenchPage page = window.getActivePage();
	IAdaptable input;
	// Reusing the active page's input keeps the perspective on the same input; with no page, the
	// workspace root is used instead.
	if (page != null) {
		input = page.getInput();
	}
	else {
		input = ResourcesPlugin.getWorkspace().getRoot();
	}
	try {
		workbench.showPerspective(perspectiveId, window, input);
	}
	catch (WorkbenchException e) {
		// Failure is logged and shown but not rethrown, so callers cannot tell whether the
		// perspective opened.
		warning("Failed to open perspective: " + perspectiveId, e);
	}
}

public static IPerspectiveDescriptor[] getPerspectiveStartingWith( String perspectiveIdPrefix ) {
	java.util.ArrayList perspectives= new java.util.ArrayList();
	IPerspectiveRegistry reg= PlatformUI.getWorkbench().getPerspectiveRegistry();
	IPerspectiveDescriptor[] allPerspectives= reg.getPerspectives();
	// Keeps registry order; an empty prefix matches every perspective, since any id starts with
	// "".
	for ( int i= 0; i < allPerspectives.length; i++ ) {
		IPerspectiveDescriptor descriptor= allPerspectives[i];
		if ( descriptor.getId().startsWith( perspectiveIdPrefix ) ) {
			perspectives.add( descriptor );
		}
	}
	return (IPerspectiveDescriptor[]) perspectives.toArray( new IPerspectiveDescriptor[perspectives.size()] );
}

/**
 * Logs under the core UI plugin id, then shows a dialog titled "Open Perspective Failed", even for
 * the missing-id case in run.
 */
public static void warning(String msg, Throwable exception) {
	CodeProCoreUIPlugin.getDefault().getLog().log(
		new Status(IStatus.WARNING, "com.lanrivia.assist.eclipse.core.ui", IStatus.OK, msg, exception));
	CodeProUI.showWarning(msg, "Open Perspective Failed");
}

}
