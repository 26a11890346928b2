package com.lanrivia.assist.eclipse.core.ui.dialog;

import org.eclipse.swt.SWT;

/**
 * The images a dialog can show beside its message: the system icons.
 */
public interface DialogImage
{
	public static final int NONE = 0;
	public static final int ERROR = SWT.ICON_ERROR;
	public static final int WARNING = SWT.ICON_WARNING;
	public static final int INFORMATION = SWT.ICON_INFORMATION;
	public static final int QUESTION = SWT.ICON_QUESTION;
}
