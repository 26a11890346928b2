package com.lanrivia.eclipse.deadcode.ui.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

/**
 * Lets the user pick a file of the workspace by name.
 */
public class ResourceFileDialog extends FilteredResourcesSelectionDialog
{
	/**
	 * @param style SWT.SINGLE or SWT.MULTI
	 */
	public ResourceFileDialog(Shell shell, int style, String title)
	{
		super(shell, (style & SWT.MULTI) != 0, ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
		setTitle(title);
		setInitialPattern("**");
	}

	public IResource getSingleResult()
	{
		return (IResource) getFirstResult();
	}
}
