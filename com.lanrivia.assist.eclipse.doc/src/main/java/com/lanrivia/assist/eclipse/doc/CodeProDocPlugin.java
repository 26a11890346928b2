package com.lanrivia.assist.eclipse.doc;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The documentation plug-in. Its files, such as intro/welcome.xml, are found through
 * {@link Plugin#find(org.eclipse.core.runtime.IPath)}.
 */
public class CodeProDocPlugin extends Plugin {

	private static CodeProDocPlugin _plugin;

	public static CodeProDocPlugin getDefault() {
		return _plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		_plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		_plugin = null;
		super.stop(context);
	}
}
