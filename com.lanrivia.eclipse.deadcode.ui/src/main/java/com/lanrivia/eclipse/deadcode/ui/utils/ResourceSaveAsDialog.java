package com.lanrivia.eclipse.deadcode.ui.utils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Lets the user choose the workspace path of a file to write, with a title and message of the
 * caller's own.
 */
public class ResourceSaveAsDialog extends SaveAsDialog
{
	private String title;
	private String message;

	public ResourceSaveAsDialog(Shell shell)
	{
		super(shell);
	}

	public void setTitleTitle(String title)
	{
		this.title = title;
	}

	public void setMessageTitle(String message)
	{
		this.message = message;
	}

	protected Control createContents(Composite parent)
	{
		Control contents = super.createContents(parent);
		if (title != null)
			setTitle(title);
		if (message != null)
			setMessage(message);
		return contents;
	}
}
