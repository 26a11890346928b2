/*
 * Runs a stored command line as a separate operating-system process, optionally in a given working
 * directory, and converts itself to and from an XML element. runScheduledTask starts the process
 * and closes its input. It hands stdout and stderr to background threads that read and discard
 * them, and returns without waiting for the program to exit.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs an external program when requested
 * 
 */
public class ExternalProgramTask extends ScheduledTask
{
	private final String _cmdLine;
	
	private final String _workingDir;
	

	/**
	 * An external program task for the scheduler
	 */
	public ExternalProgramTask(String cmdLine, String workingDir)
	{
		// A null or empty command line is rejected, and a null working directory becomes "", which
		// means the default directory.
		JLibUtils.checkParameter(
			"invalid command line", cmdLine != null && cmdLine.length() > 0);

		_cmdLine = cmdLine;
		_workingDir = workingDir != null ? workingDir : "";
	}


    public String getCommandLine()
	{
		return _cmdLine;
	}
	
	
    public String getWorkingDir()
	{
		return _workingDir;
	}

	
	/**
	 * Runs the external program when requested
	 */
	public void runScheduledTask()
		throws Exception
	{
		Process process;
		if (_workingDir.length() == 0) {
			// With an empty working directory the child inherits this JVM's current directory;
			// exec splits the command line at whitespace.
			process = Runtime.getRuntime().exec(_cmdLine);
		} else {
			process = Runtime.getRuntime().exec(_cmdLine, null, new File(_workingDir));
		}
		// Closing stdin gives the child end-of-stream if it reads input.
		process.getOutputStream().close();
		// Both streams are drained so the child does not block on a full output pipe; the output
		// itself is thrown away.
		drainInBackground(process.getInputStream());
		drainInBackground(process.getErrorStream());
	}

	private static void drainInBackground(final InputStream in)
	{
		Thread drainer = new Thread("ExternalProgramTask output") {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) != -1) {
					}
				} catch (IOException e) {
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		};
		// Daemon threads do not keep the JVM alive while the child keeps running.
		drainer.setDaemon(true);
		drainer.start();
	}

	public static final String TASK_TYPE_NAME = "ExternalProgramTask";
	
	public static final String EXTERNAL_PROG_TAG = "ExternalProgram";
	
	public static final String CMD_LINE_LABEL = "cmdLine";

	public static final String WORKING_DIR_LABEL = "workingDir";

	public XMLElement toXML()
	{
		XMLElement elem = new XMLElement(EXTERNAL_PROG_TAG);
		elem.setValue(CMD_LINE_LABEL, getCommandLine());
		elem.setValue(WORKING_DIR_LABEL, getWorkingDir(), "");
		return elem;
	}

	public ExternalProgramTask(XMLElement element)
	{
		// A missing cmdLine becomes "<Unknown>", and this constructor does not run the parameter
		// check.
		_cmdLine = element.getValue(CMD_LINE_LABEL, "<Unknown>");
		_workingDir = element.getValue(WORKING_DIR_LABEL, "");
	}

}
