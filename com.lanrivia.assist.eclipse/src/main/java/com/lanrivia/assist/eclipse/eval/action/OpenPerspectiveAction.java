/*
 * Menu action that switches the active workbench window to a given perspective, taking its label
 * and image from the perspective descriptor. The static helpers read the workbench perspective
 * registry: one builds an action for each registered perspective whose id starts with the plugin
 * prefix, the other finds a descriptor by exact id. A null descriptor from that lookup yields an
 * action that does nothing when run. Failures to open a perspective are logged and shown to the
 * user.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Action that opens a different perspective
 */
public class OpenPerspectiveAction extends Action
{
	private IPerspectiveDescriptor _perspectiveDescriptor;

	/**
	 * The label and image come from the descriptor; a null descriptor gives an action without them.
	 */
	public OpenPerspectiveAction(IPerspectiveDescriptor descriptor)
	{
		super(descriptor == null ? null : descriptor.getLabel(), descriptor == null ? null : descriptor.getImageDescriptor());
		_perspectiveDescriptor = descriptor;
		return;
	}

	public void run()
	{
		// An action built from a null descriptor has nothing to open.
		if (_perspectiveDescriptor == null) return;

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// Without an active window there is nowhere to show the perspective.
		if (window == null) return;

		// preserve activePage input
		IWorkbenchPage page = window.getActivePage();
		Object input;
		// With no active page the new perspective gets the workspace root as its input instead.
		if (page != null)
			input = page.getInput();
		else
			input = ResourcesPlugin.getWorkspace().getRoot();

		try
		{
			workbench.showPerspective(_perspectiveDescriptor.getId(), window, (IAdaptable) input);
		}
		catch (WorkbenchException e)
		{
			String msg = new StringBuffer("Failed to open perspective: ").append(_perspectiveDescriptor.getId()).toString();
			Logger.log(msg, e);
			CodeProUI.showError(msg, e);
		}
	}

	public static IAction[] getOpenPerspectiveActions()
	{
		ArrayList actions = new ArrayList();
		IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor[] allPerspectives = reg.getPerspectives();
		for (int i = 0; i < allPerspectives.length; i++)
		{
			IPerspectiveDescriptor descriptor = allPerspectives[i];
			// The prefix test keeps this plugin's perspectives and skips those of other plugins.
			if (descriptor.getId().startsWith("com.lanrivia.assist.eclipse"))
				actions.add(new OpenPerspectiveAction(descriptor));
		}
		return (IAction[]) actions.toArray(new IAction[actions.size()]);
	}

	public static IPerspectiveDescriptor getPerspectiveDescriptor(String identifier)
	{
		IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor[] allPerspectives = reg.getPerspectives();
		for (int i = 0; i < allPerspectives.length; i++)
		{
			IPerspectiveDescriptor descriptor = allPerspectives[i];
			// Matches on exact id; a null identifier matches nothing, so null is returned.
			if (descriptor.getId().equals(identifier)) return descriptor;
		}
		return null;
	}
}
