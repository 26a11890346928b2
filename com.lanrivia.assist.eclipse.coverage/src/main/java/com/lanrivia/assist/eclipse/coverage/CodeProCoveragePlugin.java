package com.lanrivia.assist.eclipse.coverage;

import com.lanrivia.assist.eclipse.coverage.launching.CoverageLaunchListener;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. The singleton is set only in start() and never cleared in stop(), so
 * getDefault() is null until the bundle starts.
 */
public class CodeProCoveragePlugin extends Plugin {
    /** Contains the singleton reference to the Plugin's implementation */
	private static CodeProCoveragePlugin plugin;
	/** The launch listener registered in start() and removed in stop(). */
	private CoverageLaunchListener coverageLaunchListener;
	/** Defines the ID of this plug-in */
	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.coverage";
	/** Defines the ID of the code coverage nature. */
	public static final String CODE_COVERAGE_NATURE_ID = PLUGIN_ID + ".codeCoverageNature";  //$NON-NLS-1$
	/** Defines the ID of the instrumentation builder. */
	public static final String CODE_COVERAGE_BUILDER_ID = PLUGIN_ID + ".instrumentationBuilder";  //$NON-NLS-1$

	/**
	 * The constructor of this plug-in
	 */
	public CodeProCoveragePlugin() {
		super();
	}

	/**
	 * Return the singleton instance of this plug-in.
	 * @return The singleton instance of this plug-in.
	 */
	public static CodeProCoveragePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns this plug-in's id.
	 * @return This plug-in's id.
	 */
	public static String getUniqueIdentifier() {
		// Before start() there is no bundle to ask, so the constant ID is returned instead.
		if (getDefault() == null) {
		    return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Called when this plug-in is started.
	 * @param context  The bundle context for this plug-in.
     * @throws Exception If an exception happens during startup.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The singleton is published after super.start() so the bundle is ready for getDefault()
		// callers. Failure to register the launch listener is logged, not rethrown, so the plug-in
		// still starts, but no coverage is gathered after launches.
		plugin = this;
        // Start listening for launches that have completed,
        // so we can gather and process any available coverage data.
        try {
            ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
            coverageLaunchListener = new CoverageLaunchListener();
            lm.addLaunchListener(coverageLaunchListener);
        } catch (Exception e) {
            Logger.log("Unexpected exception during Coverage plug-in startup", e);  //$NON-NLS-1$
        }
	}

	/**
	 * Called when this plug-in is stopped.
     * @param context  The bundle context for this plug-in.
     * @throws Exception If an exception happens during shutdown.
	 */
	public void stop(BundleContext context) throws Exception {
		if (coverageLaunchListener != null) {
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(coverageLaunchListener);
			coverageLaunchListener = null;
		}
		super.stop(context);
	}

    /**
     * Gets the URL to the Emma runtime jar.
     * @return The URL to the Emma runtime jar.
     */
    public static URL getEmmaRuntimeURL() {
        // This relies on getDefault(), so it depends on the plug-in having started. Callers check
        // the returned URL for null.
        return PluginUtilities.getUrl(getDefault(), "lib/emma.jar");  //$NON-NLS-1$
    }
}
