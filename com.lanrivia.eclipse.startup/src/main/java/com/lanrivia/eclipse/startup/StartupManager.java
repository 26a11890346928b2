package com.lanrivia.eclipse.startup;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;

/**
 * StartupManager provides facilities to start up plug-ins early.
 * <p>
 * In order to start up a plug-in, another plug-in in the same product must use this manager to set a flag in
 * storage indicating the plug-in needs to be started early.
 * <p>
 * No early startup will happen by default. Therefore, other plug-ins must explicitly enable early startup
 * for specific plug-ins.
 * <p>
 * Early start is started in a background thread that alerts listeners when complete.
 * 
 * <pre>
 * extension
 *     point=&quot;com.lanrivia.eclipse.startup.startup&quot;
 * 
 * For each plug-in that must be started early, for example...
 * 
 * &lt;startup
 *     id=&quot;myPlugin&quot;
 *     class=&quot;com.lanrivia.eclipse.myproduct.MyClass&quot;/&gt;
 * </pre>
 * 
 * The class is loaded to start up the plugin.
 * 
 * 
 * @see StartupUIManager
 */
public class StartupManager {
    private static final String ID_TAG = "id";

    private static final String CLASS_TAG = "class";

    private static final String STARTUP_EXTENSION_POINT = "startup";

    private static final String STARTUP_OPTION = "com.lanrivia.eclipse.startup/startup";

    private static final String STARTUP_PREFERENCE_PREFIX = "startup.";

    /**
     * Runnables waiting for the background startup thread. Guarded by its own monitor, which also
     * carries the wait/notifyAll handshake.
     */
    private static final ArrayList toBeNotified = new ArrayList();

    private StartupManager() {
    }

    /**
     * Indicates whether the startup with the given id should be started early when enabling is true, or
     * should not be started early otherwise.
     * 
     * @param pluginId
     *            the id of the startup extension to start early
     * @param enabling
     *            true if it should be started early, false otherwise
     */
    public static void setStartup(String pluginId, boolean enabling) {
        Preferences prefs = StartupPlugin.getDefault().getPluginPreferences();

        // The key is "startup." plus the id, e.g. "startup.myPlugin". start0() reads the same key
        // using each extension's id attribute.
        prefs.setValue(STARTUP_PREFERENCE_PREFIX + pluginId, enabling); //$NON-NLS-1$
        if (Tracer.isDebugging()) Tracer.trace(STARTUP_OPTION, "set early startup for " + pluginId + " = "
                + enabling);
    }

    /**
     * Starts all enabled plugin images in a background thread and notifies listeners when completed.
     *  
     */
    public static void start() {
        // Not a daemon thread: after early startup it stays in the notification loop of start0().
        Thread backgroundStartup = new Thread("Background Startup") {
            public void run() {
                start0();
            }
        };
        backgroundStartup.setPriority(Thread.MIN_PRIORITY);
        backgroundStartup.start();
    }

    /**
     * Runs on the background thread. For each enabled startup element it loads the named class,
     * and loading the class is what starts the bundle. It then serves notifyAfterStarted()
     * runnables.
     */
    private static void start0() {
        Preferences prefs = StartupPlugin.getDefault().getPluginPreferences();

        boolean tracing = Tracer.isDebugging();
        if (tracing) Tracer.trace(STARTUP_OPTION, "begin early startup");

        IExtension[] extensions = getExtensions();
        for (int e = 0; e < extensions.length; e++) {
            IExtension extension = extensions[e];
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (int i = 0; i < elements.length; i++) {
                IConfigurationElement element = elements[i];
                // Skips other element kinds in the same extension.
                if (!element.getName().equals(STARTUP_EXTENSION_POINT)) continue;
                // The bundle started is the contributing plug-in; targetId only selects which
                // preference enables it.
                String pluginId = ExtensionPointUtilities.getPluginId(extension);
                String targetId = getAttribute(element, pluginId, ID_TAG);
                String enabledClassName = getAttribute(element, pluginId, CLASS_TAG);
                // getAttribute() has already logged the missing or blank attribute.
                if (targetId == null || enabledClassName == null) continue;
                boolean enabled = prefs.getBoolean(STARTUP_PREFERENCE_PREFIX + targetId); //$NON-NLS-1$

                if (!enabled) {
                    if (tracing) Tracer.trace(STARTUP_OPTION, "skipping early startup for " + pluginId);
                } else { // enabled
                    try {
                        // Any Throwable here, including from a null bundle, is logged and the loop
                        // moves on to the next element.
                        Bundle bundle = Platform.getBundle(pluginId);
                        // INSTALLED, RESOLVED and lazy STARTING bundles are started. ACTIVE ones
                        // need nothing, and any other state is only traced.
                        switch (bundle.getState()) {
                        case Bundle.INSTALLED:
                        case Bundle.RESOLVED:
                            if (tracing) Tracer.trace(STARTUP_OPTION, "starting early " + pluginId);
                            try {
                                bundle.loadClass(enabledClassName);
                            } catch (Exception ex) {
                                if (tracing) Tracer.trace(STARTUP_OPTION, "failed to start " + pluginId
                                        + "early: " + ex, ex);
                            }
                            break;
                        case Bundle.STARTING:
                            // A lazy bundle waits in STARTING until it is used: start it now.
                            if (tracing) Tracer.trace(STARTUP_OPTION, "starting lazy " + pluginId);
                            bundle.start(Bundle.START_TRANSIENT);
                            break;
                        case Bundle.ACTIVE:
                            if (tracing) Tracer.trace(STARTUP_OPTION, "already started " + pluginId);
                            break;
                        default:
                            if (tracing) Tracer.trace(STARTUP_OPTION, "cannot start early (state="
                                    + bundle.getState() + ") " + pluginId);
                        }
                    } catch (Throwable ex) {
                        Logger.log("Failed to start plugin: " + pluginId, ex); //$NON-NLS-1$
                    }
                }
            }
        }

        if (tracing) Tracer.trace(STARTUP_OPTION, "end early startup");

        /* notify any listeners that early startup has completed */
        while (true) {
            Runnable runnable;
            synchronized (toBeNotified) {
                while (toBeNotified.size() == 0) {
                    try {
                        // Interrupts are ignored; the loop simply waits again.
                        toBeNotified.wait();
                    } catch (InterruptedException ex) {
                    }
                }
                // Removed under the lock but run outside it, so other threads can enqueue while a
                // runnable runs.
                runnable = (Runnable) toBeNotified.remove(0);
            }
            try {
                runnable.run();
            } catch (Throwable ex) {
                Logger.log("Background startup notification failed", ex);
            }
        }
    }

    /**
     * Returns the trimmed value, or null after logging when the attribute is absent or only
     * whitespace.
     */
    private static String getAttribute(IConfigurationElement element, String pluginId, String attributeName) {
        String result = element.getAttribute(attributeName);
        if (result == null) {
            Logger.log("Extension com.lanrivia.eclipse.startup.startup in " + pluginId
                    + " is missing attribute " + attributeName);
            return null;
        }
        result = result.trim();
        if (result.length() == 0) {
            Logger.log("Extension com.lanrivia.eclipse.startup.startup in " + pluginId
                    + " has an invalid attribute " + attributeName);
            return null;
        }
        return result;
    }

    public static IExtension[] getExtensions() {
        IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint(StartupPlugin.PLUGIN_ID,
                STARTUP_EXTENSION_POINT);
        // With no extension point the result is an empty array, so callers loop zero times.
        if (extensionPoint == null) return new IExtension[0];
        return extensionPoint.getExtensions();
    }

    /**
     * Same scan as start0(), but it only reads preferences: true when at least one startup element
     * is enabled. Nothing is loaded.
     */
    public static boolean isStartupNeeded() {
        Preferences prefs = StartupPlugin.getDefault().getPluginPreferences();

        IExtension[] extensions = getExtensions();
        for (int e = 0; e < extensions.length; e++) {
            IExtension extension = extensions[e];
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (int i = 0; i < elements.length; i++) {
                IConfigurationElement element = elements[i];
                if (!element.getName().equals(STARTUP_EXTENSION_POINT)) continue;
                String pluginId = element.getAttribute(ID_TAG);
                if (pluginId != null) pluginId = pluginId.trim();
                boolean enabled = prefs.getBoolean(STARTUP_PREFERENCE_PREFIX + pluginId); //$NON-NLS-1$

                if (enabled) return true;
            }
        }
        return false;
    }

    /**
     * Adds runnable as a notification runnable after startup has completed in a background thread. The
     * runnable is run in the background startup thread once early startup has completed, so clients should
     * use an asyncExec to run in the UI thread.
     * 
     * 
     * @param runnable
     *            the runnable to be notified
     * @see StartupUIManager#uiStarted()
     */
    public static void notifyAfterStarted(Runnable runnable) {
        // Null is rejected here because start0() calls run() on every queued entry.
        if (runnable == null) throw new IllegalArgumentException("runnable cannot be null");
        synchronized (toBeNotified) {
            toBeNotified.add(runnable);
            // Wakes the background thread if it is waiting for work.
            toBeNotified.notifyAll();
        }
    }
}
