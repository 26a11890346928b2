/*
 * Menu action labelled View Log, with L as its mnemonic, that hands the IDE log file to
 * OpenLogAction.viewLog.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.preferences.OpenLogAction;

import org.eclipse.jface.action.Action;

public class LogViewAction extends Action
{
	public LogViewAction()
	{
		super("View &Log");
	}
	public void run()
	{
		OpenLogAction.viewLog(CodeProCorePlugin.getIDELogFile());
	}
}
