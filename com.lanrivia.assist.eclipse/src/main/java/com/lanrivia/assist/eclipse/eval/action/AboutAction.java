/*
 * Menu action labelled About, with A as its mnemonic, that opens the about dialog for the
 * installed product on the plugin's shell.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.eval.AboutDialog;
import com.lanrivia.common.core.Products;

import org.eclipse.jface.action.Action;

public class AboutAction extends Action
{
	public AboutAction()
	{
		super("&About");
	}

	public void run()
	{
		new AboutDialog(CodeProUI.getShell(), Products.getInstalledCodePro()).open();
	}
}
