/*
 * Describes one scheduled Ant run: the build file, the target names, a free-form argument string,
 * whether output goes to the console, and a log file name. The first constructor takes the values
 * chosen in the wizard, while the XML constructor rebuilds the same state from what toXML wrote,
 * so the two must agree on tag names and on the comma-separated target format. Each constructor
 * derives the args array from the argument string once, and runScheduledTaskInUI passes targets,
 * args and the log settings to the Ant runner.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.assist.eclipse.ant.ui.util.AntTaskUI;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTask;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableContext;

public class AntBuildTask extends ScheduledTask
{
	
	public boolean shouldLogMessages;

	private String[] targets;

	private IFile antFile;

	public String argString;

	public String[] args;
	
	private String projectName;
	private String logFile;

	public static final String TASK_TYPE_NAME = "AntBuildTask";

	public static final String PROJECT_TAG = "Project";

	public static final String NAME_LABEL = "name";

	public static final String FILE_LABEL = "file";

	public static final String ARGS_LABEL = "arguments";

	public static final String TARGETS_LABEL = "targets";

	public static final String LOG_LABEL = "shouldLog";

	public static final String LOG_FILE_LABEL = "logFile";

	public AntBuildTask(
		String theProjectName,
		String[] theTargets,
		IFile theAntFile,
		String theArgString,
		boolean shouldLog,
		String aFileName)
	{

		this.shouldLogMessages = shouldLog;
		this.targets = theTargets;
		this.antFile = theAntFile;
		this.argString = theArgString;
		this.projectName = theProjectName;
		this.args = createArgumentsArray(targets, theArgString);
		this.logFile = aFileName;
		return;
	}

	/**
	 * Splits the argument string on double quotes, then splits the unquoted pieces on spaces while
	 * keeping quoted pieces whole. For example, -Dx=1 "a b" -v yields -Dx=1, a b and -v. An empty
	 * string gives an empty array, and argString must not be null.
	 */
	protected String[] createArgumentsArray(String[] targetArray, String argString)
	{
		int indexOfToken;
		Vector argsVector = new Vector();
		if (argString.length() != 0)
		{
			// The tokenizer drops a leading quote, so starting the counter at 1 makes the first
			// token count as quoted text.
			if (argString.charAt(0) == '"')
			{
				indexOfToken = 1;
			} 
			else 
			{
				indexOfToken = 0;
			}
			StringTokenizer tokenizer1 = new StringTokenizer(argString, "\"");
			while (tokenizer1.hasMoreTokens())
			{
				// Even counts are text outside quotes and odd counts are text inside them.
				if (indexOfToken % 2 == 0)
				{
					StringTokenizer tokenizer2 = new StringTokenizer(tokenizer1.nextToken(), " ");
					while (tokenizer2.hasMoreTokens())
					{
						argsVector.add(tokenizer2.nextToken());
					}
				}
				else
				{
					argsVector.add(tokenizer1.nextToken());
				}
				indexOfToken++;
			}
		}
		return (String[])argsVector.toArray(new String[argsVector.size()]);
	}

	/**
	 * Returns the file's local file-system path, or the bare name build.xml when the file, its
	 * location or the path string is missing.
	 */
	private String getAntFileOSString()
	{
		if (antFile != null)
		{
			IPath path = antFile.getLocation();
			if (path != null)
			{
				String pathName = path.toOSString();
				if (pathName != null)
					return pathName;
			}
		}
		return "build.xml";
	}

	public String[] getTargets()
	{
		return targets;
	}

	public boolean getShouldLogMessages()
	{
		return shouldLogMessages;
	}

	public String getArguments()
	{
		return argString;
	}

	public IFile getAntFile()
	{
		return antFile;
	}

	public String getProjectName()
	{
		return this.projectName;
	}
	
	public String getLogFile()
	{
		return this.logFile;
	}
	
	public void runScheduledTaskInUI() throws Exception
	{
		runScheduledTaskInUI(CodeProUI.getWorkbenchWindow());
	}

	public void runScheduledTaskInUI(IRunnableContext context) throws Exception
	{
		AntTaskUI.runAntBuildTaskRaw(targets, args, shouldLogMessages, antFile, logFile, context);
	}

	/**
	 * Joins target names with commas, the form that getTargetNamesToPreselect splits again. An
	 * empty array gives an empty string.
	 */
	protected String targetsToString(String[] targetArray)
	{
		StringBuffer targetString = new StringBuffer();
		for (int i = 0; i < targetArray.length; i++)
		{
			if (i > 0)
				targetString.append(',');
			targetString.append(targetArray[i]);
		}
		return targetString.toString();
	}

	public XMLElement toXML()
	{
		XMLElement elem = new XMLElement(PROJECT_TAG);
		// A stored file path takes precedence on restore, and the project name is written only
		// when there is no file.
		if (this.antFile != null)
			elem.setValue(FILE_LABEL, antFile.getFullPath().toString());
		else
			elem.setValue(NAME_LABEL, this.projectName);
		elem.setValue(ARGS_LABEL, argString);
		elem.setValue(TARGETS_LABEL, targetsToString(targets));
		elem.setValue(LOG_LABEL, shouldLogMessages, false);
		elem.setValue(LOG_FILE_LABEL, logFile);
		return elem;
	}

	/**
	 * Rebuilds a task from the element written by toXML. With a file path, the project comes from
	 * that workspace file. Otherwise the named project, defaulting to <Unknown>, is assumed to
	 * hold build.xml.
	 */
	public AntBuildTask(XMLElement element)
	{
		String path = element.getValue(FILE_LABEL);
		if( path != null )
		{
			this.antFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
			IProject theProject = this.antFile.getProject();
			this.projectName = theProject.getName();
		}
		else
		{
			this.projectName = element.getValue(NAME_LABEL, "<Unknown>");
			IProject theProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			this.antFile = theProject.getFile("build.xml"); // $NON-NLS-1$
		}
			
		this.argString = element.getValue(ARGS_LABEL, "");
		String targetString = element.getValue(TARGETS_LABEL, null);
		targets = getTargetNamesToPreselect(targetString);
		shouldLogMessages = element.getBooleanValueEnsured(LOG_LABEL, false);
		args = createArgumentsArray(targets, argString);
		this.logFile = element.getValue(LOG_FILE_LABEL, "");
		return;
	}

	/**
	 * Splits on commas and double quotes, so both a,b and "a","b" give a and b. Null gives an
	 * empty array.
	 */
	public String[] getTargetNamesToPreselect(String targetString)
	{
		if( targetString == null )
			return new String[0];
		StringTokenizer tokenizer = new StringTokenizer(targetString, "\",");
		String result[] = new String[tokenizer.countTokens()];
		int index = 0;
		while( tokenizer.hasMoreTokens() )
			result[index++] = tokenizer.nextToken();
		return result;
	}

}
