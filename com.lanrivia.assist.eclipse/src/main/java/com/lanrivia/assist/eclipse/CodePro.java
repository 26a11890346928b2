package com.lanrivia.assist.eclipse;

import com.lanrivia.assist.eclipse.comm.CommUtils;
import com.lanrivia.assist.eclipse.comm.VisualAgeJava;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupUIManager;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.net.URL;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class for this product. This is a singleton for the entire product, hence only one instance will
 * exist at any given time.
 */
public class CodePro extends AbstractUIPlugin implements IStartupUI {
	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse"; //$NON-NLS-1$

	private static final String MANIFEST_FILE_NAME = "plugin.xml";
	private static CodePro _plugin;
	private static File _installDir;
	private boolean _successfulStartup = false;

	public void start(BundleContext context) throws Exception {
	    super.start(context);
	    
		_plugin = this;

		try {
			// Start the clients and servers immediately. Other portions of the
			// startup process will be delayed until the UI is available.

			CommUtils.startup();
			VisualAgeJava.startup();
			StartupUIManager.notifyAfterUIStarted(this);
			Tracer.trace(null, "started", PLUGIN_ID);
		} catch (Exception ex) {
			Logger.log("unexpected exception during initial startup", ex); //$NON-NLS-1$
		}
	}

	public void startupUI() {
		try {
			CommUtils.startupInBackground();
			_successfulStartup = true;
			Tracer.trace(null, "started UI", PLUGIN_ID);
		} catch (Exception ex) {
			Logger.log("unexpected exception during background startup", ex); //$NON-NLS-1$
		}
	}

	public void stop(BundleContext context) throws Exception {
		VisualAgeJava.shutdown();
		CommUtils.shutdown();
		_plugin = null;
		super.stop(context);
	}

	public boolean getSuccessfulStartup() {
		return _successfulStartup;
	}

	/**
	 * Gets the one and only instance of this plugin class.
	 * 
	 * @return The single instance of this class.
	 */
	public static CodePro getDefault() {
		return _plugin;
	}

	public void initializeDefaultPreferences(IPreferenceStore store) {
		CommUtils.initializeDefaultPreferences(store);
		VisualAgeJava.initializeDefaultPreferences(store);
	}

	public static File getInstallDir() throws Exception {
		if (_installDir == null) {
			URL url = getDefault().getBundle().getEntry(MANIFEST_FILE_NAME);
			url = URLUtilities.toFileURL(url);
			// The install directory is the folder containing the manifest file
			_installDir = new Path(url.getFile()).toFile().getParentFile();
		}
		return _installDir;
	}

	public static String getProductStateDirPath() {
		return getDefault().getStateLocation().toFile().getPath();
	}

	public static String getWorkspacePath() {
	    return getWorkspaceDir().getPath();
	}

	public static File getWorkspaceDir() {
	    return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	}

	public static ImageDescriptor getImageDescriptor(String imageName) {
		return ImageUtil.getImageDescriptor(getDefault(), new StringBuffer("icons/misc/").append(imageName).toString()); //$NON-NLS-1$
	}

	public static ImageDescriptor getIconDescriptor(String imageName) {
		return ImageUtil.getImageDescriptor(getDefault(), new StringBuffer("icons/").append(imageName).toString()); //$NON-NLS-1$
	}

	public static ImageDescriptor getBannerImageDescriptor(String imageName) {
		return ImageUtil.getImageDescriptor(getDefault(), new StringBuffer("icons/wizban/") //$NON-NLS-1$
				.append(imageName).toString());
	}

	/**
	 * Gets the Image specified by the name.
	 * 
	 * @param imageName
	 *            The name of an image file. This name is relative to the
	 *            icons/misc directory of this plugin.
	 * @return The Image for the specified name.
	 */
	public static Image getImage(String imageName) {
		return ImageUtil.getImage(getImageDescriptor(imageName));
	}
}
