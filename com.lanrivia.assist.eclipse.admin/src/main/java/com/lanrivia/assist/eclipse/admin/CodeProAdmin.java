/*
 * Plug-in activator that stores the running instance in a static field when the bundle starts, so
 * that static helpers can reach the bundle and its state. getInstallDir resolves the bundled jar
 * entry to a file on disk and caches the jar's parent directory. The image helpers look up
 * resources under icons/misc. The state-path and install-dir helpers call methods on getDefault(),
 * so they need start to have run first.
 */
package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in class
 */
public class CodeProAdmin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.admin";
	public static final String JAR_FILE_NAME = "CodeProAdmin.jar";

	// The plug-in instance
	private static CodeProAdmin _plugin;

	// The plug-in root directory
	private static File _installDir;


	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set after super.start, so getDefault() returns null until the bundle has started.
		_plugin = this;

		// Trace plugin start
		Tracer.trace(null, "started", PLUGIN_ID);
	}

	/** Returns the single instance of this plug-in runtime class. */
	public static CodeProAdmin getDefault()
	{
		return _plugin;
	}

	/** Returns the absolute file system path for this plug-in's state directory. */
	public static String getPluginStateDirPath()
	{
		return getDefault().getStateLocation().toFile().getPath();
	}

	public static File getInstallDir() throws Exception
	{
		// Computed on the first call only; later calls return the cached File.
		if (_installDir == null)
		{
			URL url = getDefault().getBundle().getEntry(JAR_FILE_NAME);
			url = URLUtilities.toFileURL(url);
			// The install directory is the jar's folder: if the jar resolves to
			// plugins/admin/CodeProAdmin.jar, the result is plugins/admin.
			_installDir = new Path(url.getFile()).toFile().getParentFile();
		}
		return _installDir;
	}
	
	public static ImageDescriptor getImageDescriptor(String imageName)
	{
		// The name is relative to icons/misc, so "open.gif" becomes "icons/misc/open.gif".
		return ImageUtil.getImageDescriptor(CodeProAdmin.getDefault(), "icons/misc/" + imageName);
	}
	
	public static Image getImage(String imageName)
	{
		return ImageUtil.getImage(getImageDescriptor(imageName));
	}
}
