package com.lanrivia.eclipse.analysis.deadcode;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator of the dead code analysis plug-in.
 */
public class DeadCodePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.lanrivia.eclipse.analysis.deadcode";

	private static DeadCodePlugin plugin;

	public DeadCodePlugin()
	{
		plugin = this;
	}

	public static DeadCodePlugin getPlugin()
	{
		return plugin;
	}
}
