package com.lanrivia.assist.eclipse.junit.execution.process;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Writer;

/**
 * Executes an external process and waits for it to end.  Supports the process
 * being manually terminated.  The stdout and stderr streams may be be captured.
 */
public class ProcessMonitor
{

	/**
	 * Stays -1 until an execute call returns normally; if launching or waiting throws, the value
	 * from the previous run is kept.
	 */
	private boolean running = false;
	private Process process;
	private StreamReader stdoutReader;
	private StreamReader stderrReader;
	private long executionTime = -1;
	private Writer stdOutWriter;
	private Writer stdErrWriter;

	/**
	 * Indicates if a process is running or not.
	 *
	 * @return If a process is running or not.
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Terminate a process manually.
	 */
	public void terminate()
	{
		running = false;
		process.destroy();
	}

	/**
	 * Returns the amount of time the process took to execute.
	 *
	 * @return The amount of time the process took to execute.
	 */
	public long getExecutionTime()
	{
		return executionTime;
	}

	/**
	 * Specifies the writers to use to capture the standard output and standard error
	 * output streams from the process.
	 *
	 * @param stdOutWriter The writer to capture the process' standard output stream or null.
	 * @param stdErrWriter The writer to capture the process' standard error stream or null.
	 */
	public void captureOutput(Writer stdOutWriter, Writer stdErrWriter)
	{
		this.stdOutWriter = stdOutWriter;
		this.stdErrWriter = stdErrWriter;
	}

	/**
	 * Executes a task
	 *
	 * @param commandLine The command line for the process to execute.
	 * @return The exit code of the process.
	 * @throws Exception If a problem occurs launching the process.
	 */
	public int execute(String[] commandLine)
		throws Exception
	{
		return execute(commandLine, null);
	}

	/**
	 * Executes a task
	 *
	 * @param commandLine The command line for the process to execute.
	 * @param workingDirectory The directory to execute the process from or null if the
	 * current working directory should be used.
	 * @return The exit code of the process.
	 * @throws Exception If a problem occurs launching the process.
	 */
	public int execute(String[] commandLine, File workingDirectory)
		throws Exception
	{
		long startTime;
		int retVal;
		long endTime;

		try
		{
			startTime = System.currentTimeMillis();
			// A null environment makes the child inherit this JVM's environment; a null working
			// directory uses the JVM's current directory.
			process = Runtime.getRuntime().exec(commandLine, null, workingDirectory);
			running = true;
			retVal = waitForReturn(process);
			endTime = System.currentTimeMillis();
		}
		finally
		{
			// Runs on both the normal and the exceptional path, so a child left running by an
			// exception is still destroyed.
			running = false;

			if (process != null)
			{
				process.destroy();
			}
		}
		// Includes launch time and up to about 100 ms of polling delay. Example: start 1000, end
		// 3500 gives 2500 ms.
		executionTime = endTime - startTime;
		return retVal;
	}

	/**
	 * Loops waiting for an exit code to be returned from the process.
	 *
	 * @param process The process to wait for.
	 * @return The exit code of the process.
	 */
	private int waitForReturn(Process process)
	{
		// Both pipes are drained on their own threads so the child cannot stall on a full output
		// buffer while this thread polls for its exit.
		InputStream stdout = new BufferedInputStream(process.getInputStream());
		stdoutReader = new StreamReader(stdout, stdOutWriter);

		Thread stdoutThread = new Thread(stdoutReader, "stdout Reader");
		InputStream stderr = new BufferedInputStream(process.getErrorStream());
		stderrReader = new StreamReader(stderr, stdErrWriter);

		Thread stderrThread = new Thread(stderrReader, "stderr Reader");
		Integer returnCode;

		try
		{
			stdoutThread.start();
			stderrThread.start();

			do
			{
				// Polls every 100 ms, so an exit is noticed up to about 100 ms late. Interrupts
				// are swallowed, so only the child's exit ends the loop.
				returnCode = getReturnCode(process);
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			while (returnCode == null);
		}
		finally
		{
			// This only sets a flag. The reader threads are not joined, so they may still be
			// writing to, and then closing, the capture writers after this returns.
			stdoutReader.stopReading();
			stderrReader.stopReading();
		}
		return returnCode.intValue();
	}

	/**
	 * Checks to see if a process has exited and returns the return code if it
	 * already has exited.
	 *
	 * @param process The process to wait for.
	 * @return The return code from the process or null of the process has not exited yet.
	 */
	private Integer getReturnCode(Process process)
	{
		try
		{
			// exitValue throws IllegalThreadStateException while the child is running; that
			// becomes null, meaning "not yet exited".
			return new Integer(process.exitValue());
		}
		catch (Throwable e)
		{
		}
		return null;
	}
}
