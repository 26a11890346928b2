/*
 * Builds a resizable dialog that shows an icon and a message about a throwable. The message is
 * formatted once, in the constructor. A Details button is added only when an exception is given.
 * Pressing it adds a read-only text with the stack trace to the dialog's contents, or disposes
 * that text, and then resizes the shell to fit. A null detailsText means the details are hidden.
 */
package com.lanrivia.assist.eclipse.core.ui.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a message about an exception, with a Details button that shows or hides its stack
 * trace. A "{0}" in the message is replaced by the exception's own message.
 */
public class ExceptionDetailsDialog extends IconAndMessageDialog
{
	private final String title;
	private final int image;
	private final Throwable exception;
	private Text detailsText;

	public ExceptionDetailsDialog(Shell parentShell, String title, String message, Throwable exception)
	{
		this(parentShell, title, DialogImage.ERROR, message, exception);
	}

	/**
	 * @param image one of the {@link DialogImage} constants
	 */
	public ExceptionDetailsDialog(Shell parentShell, String title, int image, String message, Throwable exception)
	{
		super(parentShell);
		this.title = title;
		this.image = image;
		this.exception = exception;
		String text = message == null ? "" : message; //$NON-NLS-1$
		if (text.indexOf("{0}") >= 0) { //$NON-NLS-1$
			// Uses the exception's class name when it has no message, and an empty string when
			// there is no exception.
			String detail = exception == null ? "" : String.valueOf(exception.getMessage() != null ? exception.getMessage() : exception.getClass().getName()); //$NON-NLS-1$
			// Single quotes are doubled so that MessageFormat keeps them as text; "Can't save:
			// {0}" with message "disk full" becomes "Can't save: disk full".
			text = MessageFormat.format(text.replace("'", "''"), new Object[] { detail }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		this.message = text;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Image getImage()
	{
		// NONE, which is 0, shows no icon; any other value is passed to the display as an SWT
		// system icon constant.
		return image == DialogImage.NONE ? null : getShell().getDisplay().getSystemImage(image);
	}

	protected Control createDialogArea(Composite parent)
	{
		createMessageArea(parent);
		// Returning parent makes the contents composite the dialog area, so toggleDetails can add
		// the trace to it directly.
		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		if (exception != null)
			createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.DETAILS_ID)
			toggleDetails();
		else
			super.buttonPressed(buttonId);
	}

	private void toggleDetails()
	{
		Composite area = (Composite) getContents();
		if (detailsText != null) {
			detailsText.dispose();
			detailsText = null;
			getButton(IDialogConstants.DETAILS_ID).setText(IDialogConstants.SHOW_DETAILS_LABEL);
		} else {
			StringWriter trace = new StringWriter();
			// The exception is not null here, because the Details button exists only when an
			// exception was given.
			exception.printStackTrace(new PrintWriter(trace));
			detailsText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			detailsText.setText(trace.toString());
			GridData data = new GridData(GridData.FILL_BOTH);
			data.heightHint = 200;
			data.horizontalSpan = 2;
			detailsText.setLayoutData(data);
			getButton(IDialogConstants.DETAILS_ID).setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}
		// Recomputing the preferred size grows the shell by the trace's height hint of 200 when
		// details are shown and shrinks it back when they are hidden.
		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
