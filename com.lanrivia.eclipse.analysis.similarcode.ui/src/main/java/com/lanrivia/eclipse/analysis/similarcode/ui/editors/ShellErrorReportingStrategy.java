/*
 * Reports errors by opening a modal JFace error dialog over the shell given at construction.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ShellErrorReportingStrategy implements IErrorReportingStrategy {

	private Shell shell;

	public ShellErrorReportingStrategy(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void reportError(String title, String message) {
		MessageDialog.openError(shell, title, message);
	}
}
