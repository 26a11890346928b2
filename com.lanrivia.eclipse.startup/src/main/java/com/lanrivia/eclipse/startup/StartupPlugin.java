/*
 * Serves as the plug-in's activator and startup hook. start() publishes the singleton, launches
 * StartupManager's background early startup, and registers a StartupPrefListener on the
 * workbench's instance preferences. stop() unregisters that listener and saves this plug-in's
 * preferences. earlyStartup() hands UI-start detection to a fresh StartupListener.
 */
package com.lanrivia.eclipse.startup;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;

/**
 * The startup plug-in. Starts the early startup of other plug-ins and detects when the workbench UI has
 * started.
 */
public class StartupPlugin extends Plugin implements IStartup {
    public static final String PLUGIN_ID = "com.lanrivia.eclipse.startup";

    private static StartupPlugin instance;

    private StartupPrefListener startupPrefListener = null;

    public static StartupPlugin getDefault() {
        return instance;
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext )
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The singleton must be set before StartupManager.start(), because its background thread
        // reads preferences through StartupPlugin.getDefault().
        instance = this;

        StartupManager.start();

        // The null check keeps a single listener registered if start() runs again without an
        // intervening stop().
        if (startupPrefListener == null) {
            startupPrefListener = new StartupPrefListener();
            try {
                IEclipsePreferences workbenchPrefs = getWorkbenchPrefs();
                if (workbenchPrefs != null)
                    workbenchPrefs.addPreferenceChangeListener(startupPrefListener);
                else
                    Logger
                            .log("StartupPlugin: could not add workbench property change listener (1) ... compatibility layer might not be installed.");
            } catch (IllegalStateException e) {
                Logger
                        .log("StartupPlugin: could not add workbench property change listener (2) ... compatibility layer might not be installed.");
                // Clearing the field tells stop() that there is nothing to remove.
                startupPrefListener = null;
            }
        }

        Tracer.trace(null, "started", PLUGIN_ID); //$NON-NLS-1$
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // The preference listener is removed after super.stop(); its failures are only logged and
        // never prevent shutdown.
        super.stop(context);

        if (startupPrefListener != null) {
            try {
                IEclipsePreferences workbenchPrefs = getWorkbenchPrefs();
                if (workbenchPrefs != null)
                    workbenchPrefs.removePreferenceChangeListener(startupPrefListener);
                else
                    Logger.log("StartupPlugin: could not remove workbench property change listener (1) ... workbench might already be shut down.");
            } catch (IllegalStateException e) {
                Logger.log("StartupPlugin: could not remove workbench property change listener (2) ... workbench might already be shut down.");
            }
            // Resetting the field lets a later start() register a fresh listener.
            startupPrefListener = null;
        }

        // Persists early-startup flags written by StartupManager.setStartup, which are stored in
        // this plug-in's preferences.
        savePluginPreferences();
    }

    /**
     * Reads the instance-scope preferences of the "org.eclipse.ui.workbench" node.
     */
    private IEclipsePreferences getWorkbenchPrefs() {
        // The workbench plug-in's instance preferences, which hold PLUGINS_NOT_ACTIVATED_ON_STARTUP.
        return InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench");
    }

    /**
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup() {
        // Each call creates a new StartupListener and with it another background thread; repeated
        // UI-start notifications are absorbed by StartupUIManager.uiStarted().
        new StartupListener().earlyStartup();
    }
}
