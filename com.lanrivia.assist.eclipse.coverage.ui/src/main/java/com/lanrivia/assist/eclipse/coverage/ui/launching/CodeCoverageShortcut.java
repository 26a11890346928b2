package com.lanrivia.assist.eclipse.coverage.ui.launching;

import com.lanrivia.assist.eclipse.coverage.launching.EmmaLaunchConfigurationConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaApplicationLaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Launches the main type of the selection or the editor under code coverage: it finds the main types,
 * asks for one where there are several, and launches it with the code coverage launch configuration of
 * that type, creating the configuration the first time.
 */
public class CodeCoverageShortcut extends JavaApplicationLaunchShortcut
{
	/**
	 * Searches the given elements for main types and launches the one found or chosen in the given
	 * mode; editor tells whether the elements are the input of an editor, which only changes the
	 * message shown when there is no main type.
	 */
	public void searchAndLaunch(Object[] search, String mode, boolean editor)
	{
		IType[] types;
		try
		{
			types = findTypes(search, PlatformUI.getWorkbench().getProgressService());
		}
		catch (InterruptedException exception)
		{
			return;
		}
		catch (CoreException exception)
		{
			MessageDialog.openError(getShell(), "Code Coverage", exception.getMessage()); //$NON-NLS-1$
			return;
		}
		IType type = null;
		if (types.length == 0)
			MessageDialog.openInformation(getShell(), "Code Coverage", editor ? getEditorEmptyMessage() : getSelectionEmptyMessage()); //$NON-NLS-1$
		else if (types.length > 1)
			type = chooseType(types, getTypeSelectionTitle());
		else
			type = types[0];
		if (type != null)
			launch(type, mode);
	}

	protected ILaunchConfigurationType getConfigurationType()
	{
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(
			EmmaLaunchConfigurationConstants.ID_EMMA_LAUNCH_CONFIG);
	}

	protected IType chooseType(IType[] types, String title)
	{
		MainTypeSelectionDialog dialog = new MainTypeSelectionDialog(getShell(), types);
		dialog.setTitle(title);
		if (dialog.open() == Window.OK)
			return (IType) dialog.getFirstResult();
		return null;
	}
}
