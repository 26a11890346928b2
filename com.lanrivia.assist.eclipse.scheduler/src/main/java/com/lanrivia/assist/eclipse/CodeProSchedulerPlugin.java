/*
 * Runs the scheduler plug-in's life cycle. On start it records the singleton, moves the scheduler
 * preferences and the scheduler.xml metadata over from the core plug-in's store, starts the
 * Scheduler, and hands itself to StartupUIManager as the IStartupUI whose startupUI starts the
 * scheduler in the background. On stop it shuts the Scheduler down before the bundle stops. The
 * static helpers need start to have run, because they read the singleton.
 */
package com.lanrivia.assist.eclipse;

import com.lanrivia.assist.eclipse.core.util.PreferencesUtilities;
import com.lanrivia.assist.eclipse.scheduler.Scheduler;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupManager;
import com.lanrivia.eclipse.startup.StartupUIManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CodeProSchedulerPlugin extends AbstractUIPlugin implements IStartupUI
{
	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.scheduler";
	private static final String JAR_FILE_NAME = "CodeProScheduler.jar";
	
	/**
	 * Marker keys that record that the one-time preference and metadata moves are done, so later
	 * starts skip them.
	 */
	private static final String SCHEDULER_PREF_COPIED = "core"+".scheduler.pref.copy";
	private static final String SCHEDULER_METADATA_COPIED = "core"+".scheduler.metadata.copy";

	protected static CodeProSchedulerPlugin plugin;
	
	public CodeProSchedulerPlugin()
	{
		super();
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class
	 */
	public static CodeProSchedulerPlugin getDefault()
	{
		return plugin;
	}
	
	/**
	 * @see Plugin#start(BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// This must be set before the copy calls below, which pass getDefault(); assigning it
		// later would hand them null.
		plugin = this;

		// copy the scheduler preferences and metadata over from the core plug-in, only once
		
		PreferencesUtilities.movePreferencesOnce("com.lanrivia.assist.eclipse", getDefault(), SCHEDULER_PREF_COPIED, Scheduler.knownPreferences);
		PreferencesUtilities.moveMetadataOnce("com.lanrivia.assist.eclipse", getDefault(), SCHEDULER_METADATA_COPIED, new String[] { "scheduler.xml" });

		Scheduler.startup();
		
		StartupUIManager.notifyAfterUIStarted(this);
	}

	public void startupUI()
	{
		try {
			// Failures are logged, not thrown, so a scheduler error doesn't propagate to the
			// startup callback's caller.
			Scheduler.startupInBackground();
			Tracer.trace(null, "started Scheduler UI", PLUGIN_ID);
		}
		catch (Exception ex) {
			Logger.log(ex);
		}
	}
	
	public static void updateEarlyStartup()
	{
		// Early startup is turned on only while the Scheduler reports scheduled tasks, and turned
		// off when it has none.
		StartupManager.setStartup(PLUGIN_ID, Scheduler.hasScheduledTasks());
	}
	
	/**
	 * @see Plugin#stop(BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The Scheduler is shut down while the bundle is still active, before super.stop releases
		// it.
		Scheduler.shutdown();
		super.stop(context);
	}

	public static String getProductStateDirPath() {
		// Needs a started plug-in, since getDefault() is null until start runs.
		return getDefault().getStateLocation().toFile().getPath();
	}
}
