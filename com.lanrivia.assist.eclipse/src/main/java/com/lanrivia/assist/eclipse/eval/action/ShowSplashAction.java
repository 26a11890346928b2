/*
 * Locates an optional splash bundle by id, starts it, and reaches its activator and openSplash
 * method through reflection instead of compile-time references to the splash classes. Each public
 * entry point first looks the bundle up and returns false or does nothing when it is absent. The
 * startup flag lives in the activator's preference store, and showing the splash passes a duration
 * in seconds.
 */
package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.reflect.CPClass;
import com.lanrivia.assist.eclipse.core.reflect.CPMethod;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Shows our CodePro splash screen.
 */
public class ShowSplashAction extends Action {

	private static final String SPLASH_PLUGIN_ID = "com.lanrivia.assist.eclipse.splash";
	private static final String SPLASH_PLUGIN_TYPE_NAME = "com.lanrivia.assist.eclipse.splash.CodeProSplash";

	/**
	 * Boolean key read and written in the splash activator's preference store.
	 */
	private static final String SHOW_SPLASH_PREF_ID = "show.splash";

	/**
	 * Duration used by the no-argument showSplash().
	 */
	public static final int SECONDS_TO_DISPLAY_SPLASH = 4;

	public ShowSplashAction() {
		super("Show Splash");
	}

	public void run() {
		showSplash();
	}

	/**
	 * Null when the bundle is not installed; every caller checks for this before going further.
	 */
	private static Bundle getSplashPluginDescriptor() {
		return Platform.getBundle(SPLASH_PLUGIN_ID);
	}

	/**
	 * Starts the splash plug-in and answers its activator, the splash class, through its static
	 * getDefault().
	 */
	private static Plugin getPlugin(Bundle bundle) throws CoreException {
		try {
			// A transient start leaves the bundle's persistent autostart setting unchanged.
			bundle.start(Bundle.START_TRANSIENT);
		}
		catch (BundleException e) {
			// Wrapping the BundleException lets callers catch one exception type, logged under the
			// splash plug-in id.
			throw new CoreException(new Status(IStatus.ERROR, SPLASH_PLUGIN_ID, e.getMessage(), e));
		}
		// Static call, so the receiver is null; the empty parameter array selects the no-argument
		// getDefault, whose result may be null.
		return (Plugin) new CPMethod(CPClass.forName(SPLASH_PLUGIN_ID, SPLASH_PLUGIN_TYPE_NAME), "getDefault", new CPClass[0]).invoke(null);
	}

	public static boolean splashPluginExists() {
		return getSplashPluginDescriptor() != null;
	}

	public static boolean getShowSplashOnStartup() {
		Bundle descriptor = getSplashPluginDescriptor();
		if (descriptor != null) {
			try {
				// Assumes the activator is a UI plug-in that owns a preference store.
				AbstractUIPlugin plugin = (AbstractUIPlugin)getPlugin(descriptor);
				return plugin.getPreferenceStore().getBoolean(SHOW_SPLASH_PREF_ID);
			}
			catch (CoreException e) {
				// A failed start reads as false, the same answer as a missing bundle.
				Logger.log(e); // Ignore
				return false;
			}
		}
		else {
			return false;
		}
	}

	public static void setShowSplashOnStartup(boolean showSplashOnStartup) {
		Bundle descriptor = getSplashPluginDescriptor();
		if (descriptor != null) {
			try {
				AbstractUIPlugin plugin = (AbstractUIPlugin)getPlugin(descriptor);
				plugin.getPreferenceStore().setValue(SHOW_SPLASH_PREF_ID, showSplashOnStartup);
			}
			catch (CoreException e) {
				Logger.log(e); // Ignore
			}
		}
	}

	public static void showSplash() {
		showSplash(SECONDS_TO_DISPLAY_SPLASH);
	}

	public static void showSplash(int seconds) {
		Bundle descriptor = getSplashPluginDescriptor();
		if (descriptor == null) return;
		Plugin plugin;
		try {
			plugin = getPlugin(descriptor);
			if (plugin == null) return;
		}
		catch (CoreException e) {
			Logger.log(e); // Ignore
			return;
		}
		// Resolves openSplash with a primitive int parameter; reflection unboxes the Integer
		// passed below, for example 4 from showSplash().
		CPMethod method = new CPMethod(
			CPClass.forName(SPLASH_PLUGIN_ID, SPLASH_PLUGIN_TYPE_NAME),
			"openSplash",
			new CPClass[] { CPClass.forClass(int.class) }
		);
		method.invoke(plugin, new Integer(seconds));
	}

}
