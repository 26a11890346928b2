package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.CodePro;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action that shows the view with a given id in the active workbench page.
 */
public class ShowCodeProViewAction extends Action {

	/** View id. */
	private final String viewId;

	/**
	 * Action to show a view.
	 * 
	 * @param viewId  view id
	 */
	public ShowCodeProViewAction(String viewId) {
		// getViewLabel is static because the label must be computed before this.viewId can be
		// assigned, as the super call has to come first.
		super(getViewLabel(viewId));
		this.viewId = viewId;
	}

	/**
	 * Get the label used for the specified view.
	 * 
	 * @param viewId  view id
	 * @return label
	 */
	public static String getViewLabel(String viewId) {
		return "View - " + viewId;
	}

	/**
	 * Determine whether the specified view exists.
	 * 
	 * @param viewId  view id
	 * @return always false
	 */
	public static boolean viewExists(String viewId) {
		return false;
	}

	/**
	 * Get the view id associated with this action.
	 * 
	 * @return view id
	 */
	public String getViewId() {
		return viewId;
	}

	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window or page there is nowhere to show the view, so the action does
		// nothing.
		if (window == null) return;
		IWorkbenchPage page = window.getActivePage();
		if (page == null) return;
		try {
			page.showView(getViewId());
		}
		catch (PartInitException e) {
			// A view that cannot be opened is only logged as a warning, with both label and id.
			CodePro.getDefault().getLog().log(new Status(
				IStatus.WARNING,
				"com.lanrivia.assist.eclipse",
				0,
				"Failed to show view: "+getText()+" ["+getViewId()+"]",
				e));
		}
	}

}
