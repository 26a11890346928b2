package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;

/**
 * Opens a directory, the workspace by default, in the file explorer program.
 */
public class ExploreDirectoryAction extends Action {

	public static final String DEFAULT_EXPLORER = "explorer.exe";

	public static final String EXPLORER_PATH = "explorer.path";

	private final File _directory;

	/**
	 * Explores the workspace directory.
	 */
	public ExploreDirectoryAction(String text) {
		this(text, null);
	}

	/**
	 * @param directory the directory to explore, or <code>null</code> for the workspace
	 */
	public ExploreDirectoryAction(String text, File directory) {
		super(text);
		_directory = directory;
	}

	public void run() {
		File directory = _directory != null ? _directory : CodePro.getWorkspaceDir();
		String explorer = getExplorerProgramPath();
		try {
			// The process is started and never waited on.
			Runtime.getRuntime().exec(new String[] { explorer, directory.getPath() });
		} catch (IOException ex) {
			String msg = "Failed to launch " + explorer;
			CodeProUI.showMessage(msg);
			Logger.log(msg, ex);
		}
	}

	/**
	 * @return the pathname of the explorer program, or the default explorer if none is set
	 */
	public static String getExplorerProgramPath() {
		Preferences store = CodeProCorePlugin.getDefault().getPluginPreferences();
		String pathname = store.getString(EXPLORER_PATH);
		return (pathname == null || pathname.length() == 0) ? DEFAULT_EXPLORER : pathname;
	}

	/**
	 * Sets the pathname of the explorer program; null or the current pathname stores nothing.
	 */
	public static void setExplorerProgramPath(String pathname) {
		if (pathname == null || getExplorerProgramPath().equals(pathname))
			return;
		CodeProCorePlugin.getDefault().getPluginPreferences().setValue(EXPLORER_PATH, pathname);
	}
}
