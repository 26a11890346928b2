package com.lanrivia.eclipse.analysis.indexer.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The activator of the workspace indexer.
 */
public class Activator extends Plugin
{
	public static final String PLUGIN_ID = "com.lanrivia.eclipse.analysis.indexer";

	private static Activator plugin;

	public Activator()
	{
		plugin = this;
	}

	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * Logs a failure that the caller cannot handle and goes on.
	 */
	public static void unexpectedError(Throwable exception)
	{
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(exception.getMessage()), exception);
		if (plugin != null)
			plugin.getLog().log(status);
		else
			exception.printStackTrace();
	}
}
