package com.lanrivia.assist.eclipse.javadoc.action;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens compare editors in a given workbench window.
 */
public class CompareUI
{
	private CompareUI()
	{
	}

	public static void openCompareEditor(CompareEditorInput input, IWorkbenchWindow window)
	{
		org.eclipse.compare.CompareUI.openCompareEditorOnPage(input, window.getActivePage());
	}
}
