/*
 * Eclipse action delegate that shows a workbench view, whose id is given as the extension's
 * initialization data string, in the active page of the active window. run checks the id against
 * the view registry before calling showView. An id for a view that no installed plugin contributes
 * therefore gives a warning rather than an attempt to open it. A static helper scans the
 * workbench's views extension point for view ids with a given prefix. warning writes to the core
 * plugin log and pops a warning dialog.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Open or show a view action delegate.
 */
public class ShowViewActionDelegate
	implements IWorkbenchWindowActionDelegate, IExecutableExtension {

	/**
	 * Set only when the extension's initialization data is a String; stays null otherwise.
	 */
	private String viewId;

/**
 * @see IExecutableExtension#setInitializationData
 */
public void setInitializationData(	IConfigurationElement config,
											String propertyName,
											Object data) throws CoreException {
	if (data instanceof String) {
		this.viewId = (String) data;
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
	IWorkbenchWindow window =	PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	if (window == null)	{return;}
	IWorkbenchPage page = window.getActivePage();
	// Without an active window or page there is nowhere to show the view, so both cases return
	// without a warning.
	if (page == null) {return;}
	/* If the view is not defined in the view registry, don't show it;
	 * log and display a warning instead.
	 */
	if ( viewId != null && PlatformUI.getWorkbench().getViewRegistry().find( viewId ) == null ) {
		warning("This view could not be shown as it is not defined in any currently installed product.", null);
		return;
	}
	// A null viewId skips the registry check above and reaches the else branch, which reports the
	// missing id.
	try {
		if (viewId != null) {
			page.showView(viewId);
		} else {
			warning("No view id for " + action.getText(), null);
		}
	} catch (PartInitException e) {
		// PartInitException means the view was registered but could not be created; the message
		// names both the action text and the id.
		warning("Failed to show view: " + action.getText() + " [" + viewId + "]", e);
	}
}
/**
 * @see IWorkbenchWindowActionDelegate#dispose
 */
public void dispose() {
}

/**
 * Only elements named "view" are read, so other elements in the same extensions are skipped before
 * the prefix test.
 */
public static String[] getViewIdsStartingWith( String viewIdPrefix ) {
	Collection result= new ArrayList( 20 );
	IExtensionPoint extPoint= ExtensionPointUtilities.getExtensionPoint( PlatformUI.PLUGIN_ID, "views" );
	// If the extension point cannot be found, the result is an empty array rather than null.
	if ( extPoint != null ) {
          IExtension[] extensions= extPoint.getExtensions();
          for ( int i= 0; i < extensions.length; i++ ) {
                IConfigurationElement[] configElems= extensions[i].getConfigurationElements();
                for ( int j= 0; j < configElems.length; j++ ) {
                      IConfigurationElement elem= configElems[j];
                      if ( elem.getName().equals( "view" ) ) {
                            String viewId= elem.getAttribute( "id" );
                            if ( viewId.startsWith( viewIdPrefix ) ) {
                                  result.add( viewId );
                            }
                      }
                }
          }
	}
	// Ids keep extension and element order, and an id contributed twice appears twice, because the
	// collection is an ArrayList.
	return (String[]) result.toArray( new String[result.size()] );
}

/**
 * Logs through the core plugin under the id "com.lanrivia.assist.eclipse", then shows a dialog
 * titled "Show View Failed".
 */
public static void warning(String msg, Throwable exception) {
	CodeProCorePlugin.getDefault().getLog().log(
		new Status(IStatus.WARNING, "com.lanrivia.assist.eclipse", IStatus.OK, msg, exception));
	CodeProUI.showWarning(msg, "Show View Failed");
}

}
