/*
 * Action that empties the IDE log file in place and reports any I/O failure in an error dialog.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 *  Removes all messages from logged messages
 */
public class LogClearAction extends Action
{
	public LogClearAction()
	{
		super("Clear Log");
	}
	public void run()
	{
		File logFile = CodeProCorePlugin.getIDELogFile();
	    // A missing log is left missing; no empty file is created.
	    if (logFile.exists())
	    {
	    	try
			{
				// Opening the stream without append mode truncates the file to zero length, and
				// nothing is written before it is closed.
				FileOutputStream out = new FileOutputStream(logFile);
				out.flush();
				out.close();
			}
			catch (IOException e)
			{
				MessageDialog.openError(null, "Clear Log", "Unable to clear the log file " + logFile.getPath() + ": " + e.getMessage());
			}	    	
	    }
	}
}
