package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class OpenLogAction extends Action {

	public static final String DEFAULT_LOG_VIEWER = "notepad.exe";

	public static final String LOG_VIEWER_PATH = "log.viewer";

	private File _logFile;

	public OpenLogAction(File logFile) {
		// The label becomes "Open " plus the file name, so logFile must not be null.
		super(new StringBuffer("Open ").append(logFile.getName()).toString());

		setLogFile(logFile);
	}

	public OpenLogAction(File logFile, String text) {
		super(text);

		setLogFile(logFile);
	}

	public OpenLogAction(File logFile, String text, ImageDescriptor image) {
		super(text, image);

		setLogFile(logFile);
	}

	private void setLogFile(File logFile) {
		_logFile = logFile;
	}

	/**
	 * Opens the log file in the log viewer.
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		viewLog(_logFile);
	}

	public static void viewLog(File logFile) {
		// A missing log file only produces a message, and no viewer process is launched.
		if (logFile.exists()) {
			String viewerPathname = getLogViewerPathname();

			try {
				// The argument array keeps a log path containing spaces as a single argument to
				// the viewer. The process is started and never waited on.
				Runtime.getRuntime().exec(new String[] { viewerPathname,
						logFile.getPath() });
			} catch (IOException ex) {
				String msg = new StringBuffer("Failed to launch ").append(
						viewerPathname).toString();
				CodeProUI.showMessage(msg);
				Logger.log(msg, ex);
			}

		} else {
			CodeProUI
					.showMessage(new StringBuffer("Log file ").append(
							logFile.getPath()).append(" does not exist")
							.toString());
		}
	}

	/**
	 * Retrieves the pathname of the program in which the log file will be
	 * opened. This pathname may have been set using
	 * setLogViewerPathname(String).
	 * 
	 * @return the log viewer pathname, or the default viewer if none is set
	 */
	public static String getLogViewerPathname() {
		Preferences store = CodeProCorePlugin.getDefault()
				.getPluginPreferences();
		String pathname = store.getString(LOG_VIEWER_PATH);

		// An absent or empty preference falls back to DEFAULT_LOG_VIEWER.
		return (pathname == null || pathname.length() == 0) ? DEFAULT_LOG_VIEWER
				: pathname;
	}

	/**
	 * Sets the pathname of the program in which the log file is to be
	 * opened.
	 * 
	 * @param pathname
	 *            the log viewer pathname
	 */
	public static void setLogViewerPathname(String pathname) {
		// Null is ignored. A value equal to the current effective pathname is not stored, so
		// setting DEFAULT_LOG_VIEWER while nothing is stored writes nothing.
		if (pathname == null || getLogViewerPathname().equals(pathname)) {
			// No need to continue
			return;
		}

		Preferences store = CodeProCorePlugin.getDefault()
				.getPluginPreferences();
		store.setValue(LOG_VIEWER_PATH, pathname);
	}
}
