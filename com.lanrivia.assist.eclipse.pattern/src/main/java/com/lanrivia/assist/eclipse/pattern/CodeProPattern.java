package com.lanrivia.assist.eclipse.pattern;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the pattern plug-in; it holds the plug-in's preference store.
 */
public class CodeProPattern extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.pattern";

	private static CodeProPattern plugin;

	public CodeProPattern() {
		plugin = this;
	}

	public static CodeProPattern getDefault() {
		return plugin;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
