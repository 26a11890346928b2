package com.lanrivia.assist.eclipse.eval.action;

import com.lanrivia.assist.eclipse.core.reflect.CPClass;
import com.lanrivia.assist.eclipse.core.reflect.CPMethod;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shows our CodePro splash screen.
 */
public class ShowSplashAction extends Action {

	private static final String SPLASH_PLUGIN_ID = "com.lanrivia.assist.eclipse.splash";
	private static final String SPLASH_PLUGIN_TYPE_NAME = "com.lanrivia.assist.eclipse.splash.CodeProSplash";

	private static final String SHOW_SPLASH_PREF_ID = "show.splash";

	public static final int SECONDS_TO_DISPLAY_SPLASH = 4;

	public ShowSplashAction() {
		super("Show Splash");
	}

	public void run() {
		showSplash();
	}

	/**
	 * Null when the splash plug-in is not installed; every caller treats that as "no splash".
	 */
	private static IPluginDescriptor getSplashPluginDescriptor() {
		return Platform.getPluginRegistry().getPluginDescriptor(SPLASH_PLUGIN_ID);
	}

	public static boolean splashPluginExists() {
		return getSplashPluginDescriptor() != null;
	}

	public static boolean getShowSplashOnStartup() {
		IPluginDescriptor descriptor = getSplashPluginDescriptor();
		if (descriptor != null) {
			try {
				// getPlugin activates the plug-in and may throw CoreException; the cast requires
				// the splash plug-in to be a UI plug-in with a preference store.
				AbstractUIPlugin plugin = (AbstractUIPlugin)descriptor.getPlugin();
				return plugin.getPreferenceStore().getBoolean(SHOW_SPLASH_PREF_ID);
			}
			catch (CoreException e) {
				Logger.log(e); // Ignore
				// An activation failure reads as "do not show the splash".
				return false;
			}
		}
		else {
			return false;
		}
	}

	public static void setShowSplashOnStartup(boolean showSplashOnStartup) {
		IPluginDescriptor descriptor = getSplashPluginDescriptor();
		if (descriptor != null) {
			try {
				AbstractUIPlugin plugin = (AbstractUIPlugin)descriptor.getPlugin();
				// Does nothing if the splash plug-in is absent or fails to activate.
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
		IPluginDescriptor descriptor = getSplashPluginDescriptor();
		if (descriptor == null) return;
		Plugin plugin;
		try {
			plugin = descriptor.getPlugin();
			if (plugin == null) return;
		}
		catch (CoreException e) {
			Logger.log(e); // Ignore
			return;
		}
		// The splash class is looked up by name through the splash plug-in instead of being
		// referenced directly; openSplash must take exactly one int.
		CPMethod method = new CPMethod(
			CPClass.forName(SPLASH_PLUGIN_ID, SPLASH_PLUGIN_TYPE_NAME),
			"openSplash",
			new CPClass[] { CPClass.forClass(int.class) }
		);
		// Reflective calls take objects, so the seconds are boxed; the int.class parameter type
		// unwraps them.
		method.invoke(plugin, new Integer(seconds));
	}

}
