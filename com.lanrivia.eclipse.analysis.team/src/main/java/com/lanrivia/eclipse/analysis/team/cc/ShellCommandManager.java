package com.lanrivia.eclipse.analysis.team.cc;

import com.lanrivia.eclipse.analysis.team.DebugOptions;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShellCommandManager {

	/**
	 * Drive from which the command is executed
	 */
	private File	drive;

	/**
	 * @param drive
	 *            Drive from which to execute the command
	 */
	public ShellCommandManager(String drive) {
		// With a null drive, exec gets no working directory and the process runs in this JVM's
		// current directory.
		if (drive == null) {
			this.drive = null;
		} else {
			this.drive = new File(drive);
		}
	}

	/**
	 * Execute a command in a separate process
	 * 
	 * @param commandText
	 *            The command to execute
	 * @param outputStream
	 *            Stream handler for the output of the command
	 * @param errorStream
	 *            Stream handler for the error output of the command
	 * @param waitfor
	 *            If true will block until the command is done and the exit value
	 *            will be returned.
	 * @return The exit value of the command
	 */
	public int execute(List commandText, StreamThread outputStream,
			StreamThread errorStream, boolean waitfor) {
		Process process = null;

		int processExitValue = 0;
		// Without waiting the exit value is unknown, so 0 is returned. When waiting, -1 remains if
		// waitFor never completes.
		if (waitfor == true) {
			processExitValue = -1;
		} else {
			processExitValue = 0;
		}

		if ((drive != null)
				&& Tracer.isTracing(DebugOptions.COMMAND_EXECUTION)) {
			Tracer.trace(DebugOptions.COMMAND_EXECUTION,
					"ShellCommandManager.execute() drive "
							+ drive.getAbsolutePath());
		}

		try {
			process = Runtime.getRuntime().exec(
					(String[]) commandText.toArray(new String[commandText.size()]), null, drive);
			
			// Start stream thread
			if (errorStream != null) {
				// Readers start right after exec so the process does not stall on a full pipe
				// before waitFor returns.
				errorStream.setStream(process.getErrorStream());
				errorStream.start();
			} else {
				discard(process.getErrorStream());
			}

			// Start stream thread
			if (outputStream != null) {
				outputStream.setStream(process.getInputStream());
				outputStream.start();
			} else {
				discard(process.getInputStream());
			}

			if (waitfor) {
				// waitFor does not join the stream threads; callers must join them before calling
				// getLines.
				processExitValue = process.waitFor();
				if (Tracer.isTracing(DebugOptions.COMMAND_EXECUTION)) {
					Tracer.trace(DebugOptions.COMMAND_EXECUTION,
							"ShellCommandManager.execute() process exit value "
									+ processExitValue);
				}
			}

		} catch (IOException ioex) {
			// Failures are logged, never thrown: the caller gets -1 when waiting and 0 otherwise.
			Logger.log("", ioex);
			// Could not create the process
		} catch (InterruptedException ie) {
			Logger.log("", ie);
			// Thread interrupted while waiting for the process
			Thread.currentThread().interrupt();
		}

		return processExitValue;
	}

	private static void discard(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) != -1) {
						// discard
					}
				} catch (IOException e) {
					// stream closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
