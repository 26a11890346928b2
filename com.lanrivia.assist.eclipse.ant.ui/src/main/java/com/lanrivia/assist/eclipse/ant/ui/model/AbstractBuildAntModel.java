/*
 * Supplies the shared lifecycle for Ant tasks here: execute warns about a deprecated task name,
 * then calls the setup, log, validate and execute hooks in that fixed order, each empty here for
 * subclasses to override. A RuntimeException from any step is also recorded through Logger before
 * it is rethrown. The helpers write attribute values at verbose level, operation messages at info
 * level, and an IStatus tree at error level.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.ant.CodeProAntConstants;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractBuildAntModel extends Task
								  	  	         implements CodeProAntConstants
{
	public void execute() throws BuildException
	{
		try
		{
			checkTaskName();
			setupOperation();
			logOperation();
			validateOperation();
			executeOperation();
		}
		catch (BuildException ex)
		{
			// BuildException is itself a RuntimeException, so this branch keeps it from being
			// reported through Logger by the branch below.
			throw ex;
		}
		catch (RuntimeException ex)
		{
			// Report unexpected failures before passing them on to Ant
			Logger.log("Exception during " + getTaskName(), ex);
			throw ex;
		}
	}
	
	private void checkTaskName()
	{
		Project project = getProject();
		String name = getTaskName();
		checkTaskName(project, name);
	}
	
	/**
	 * Warns if the task was invoked by a deprecated name not prefixed with "codepro.".
	 */
	public static void checkTaskName(Project project, String name)
	{
		if (name.startsWith("codepro."))
			return;
		
		String newName;
		if (name.equals("InitEclipseProperties"))
			newName = "codepro.initProperties";
		else if (name.equals("InitExportProperties"))
			newName = "codepro.initExport";
		else if (name.equals("PropertyPrompt"))
			newName = "codepro.prompt";
		else
		{
			// Any other name gets the prefix with its first letter lowercased, so
			// "ExportToFileSystem" becomes the prefix followed by "exportToFileSystem"; an empty
			// name makes charAt(0) throw.
			char ch1 = name.charAt(0);
			ch1 = Character.toLowerCase(ch1);
			String firstChar = new String(new char[] { ch1 });
			newName = "codepro." + firstChar + name.substring(1);
		}
		
		project.log("WARNING! Please use new task name \"" + newName + "\" rather than deprecated task name \"" + name + "\"", Project.MSG_WARN);
	}
	
	protected void setupOperation()
	{
	}
	
	protected void logOperation()
	{
	}
	
	protected void validateOperation()
		throws BuildException
	{
	}
	
	protected void executeOperation()
		throws BuildException
	{
	}
	
	private void logAttributeNoQuotes(String name, String value)
	{
		log("\t" + name + " = " + value, Project.MSG_VERBOSE);
	}
	
	protected void logAttribute(String name, boolean value)
	{
		String strValue = (value ? "true" : "false");
		logAttributeNoQuotes(name, strValue);
	}
	
	protected void logAttribute(String name, int value)
	{
		String strValue = Integer.toString(value);
		logAttributeNoQuotes(name, strValue);
	}
	
	protected void logAttribute(String name, String value)
	{
		// Strings are quoted so that empty or padded values show in the log, and null is written
		// as <null>.
		String strValue = (value != null ? ("\"" + value + "\"") : "<null>");
		logAttributeNoQuotes(name, strValue);
	}
	
	protected void logAttribute(String name, File path)
	{
		String strValue = (path != null ? path.getPath() : "<null>");
		logAttributeNoQuotes(name, strValue);
		// A non-null path adds two more verbose lines: its absolute path, quoted through the
		// String overload, and whether it exists on disk.
		if (path != null)
		{
			logAttribute("\tfull path", path.getAbsolutePath());
			logAttribute("\texists", path.exists());
		}
	}
	
	protected void logOperation(String msg)
	{
		log(msg, Project.MSG_INFO);
	}
	
	protected void logOperation(File file)
	{
		String msg = (file != null ? file.getPath() : "<null>");
		logOperation(msg);
	}
	
	protected void logStatus(IStatus status, int indent)
	{
		log(status.getMessage(), Project.MSG_ERR);
		if (status.getException() != null)
			log(getStackTrace(status.getException()), Project.MSG_ERR);
		
		IStatus[] children = status.getChildren();
		if (children == null)
			return;
		
		// Recursion writes a multi-status tree depth-first, with each parent's message and trace
		// before its children.
		for (int i = 0; i < children.length; i++)
		{
			IStatus eachChild = children[i];
			logStatus(eachChild, indent + 1);
		}
	}
	
	/**
	 * Returns an empty string for null, otherwise the whole printed stack trace captured in
	 * memory.
	 */
	public static String getStackTrace(Throwable ex)
	{
		if (ex == null)
			return "";
		
		StringWriter stringWriter = new StringWriter(1000);
		PrintWriter printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);
		return stringWriter.toString();
	}
}
