/*
 * Plugin lifecycle class. On start it records itself as the shared instance and registers the five
 * analysis item factories with the shared registry: file, folder, package fragment, project and
 * workspace. Its static helpers look up resource strings and write error entries to the plugin log
 * through that shared instance, so they depend on start having run first.
 */
package com.lanrivia.eclipse.analysis.similarcode;

import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItemFactoriesRegistry;
import com.lanrivia.eclipse.analysis.similarcode.requests.items.FileItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.items.FolderItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.items.PackageFragmentItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.items.ProjectItemFactory;
import com.lanrivia.eclipse.analysis.similarcode.requests.items.WorkspaceItemFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class SimilarCodeAnalyzer extends Plugin
{
	public static final String							PLUGIN_ID			= "com.lanrivia.eclipse.analysis.similarcode";
	public static final String							VERSION				= "1.0-cvs";
	public static final String							RESULT_SET_FILE_EXT	= "similarcode";

	/** The shared instance. */
	private static SimilarCodeAnalyzer					plugin;

	/** Resource bundle. */
	private ResourceBundle								resourceBundle;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Assigned before populateItemTypes, so the static helpers can reach this instance from
		// then on.
		plugin = this;
		populateItemTypes();
	}

	/**
	 * Runs on each start and registers each factory singleton with the shared registry, in the
	 * order of the calls below.
	 */
	private void populateItemTypes()
	{
		AnalysisItemFactoriesRegistry.INSTANCE.add(FileItemFactory.INSTANCE);
		AnalysisItemFactoriesRegistry.INSTANCE.add(FolderItemFactory.INSTANCE);
		AnalysisItemFactoriesRegistry.INSTANCE.add(PackageFragmentItemFactory.INSTANCE);
		AnalysisItemFactoriesRegistry.INSTANCE.add(ProjectItemFactory.INSTANCE);
		AnalysisItemFactoriesRegistry.INSTANCE.add(WorkspaceItemFactory.INSTANCE);
	}

	/** Returns the shared instance. */
	public static SimilarCodeAnalyzer getDefault()
	{
		return plugin;
	}

	/** Returns the string from the plugin's resource bundle, or 'key' if not found. */
	public static String getResourceString(String key)
	{
		ResourceBundle bundle = SimilarCodeAnalyzer.getDefault().getResourceBundle();
		try
		{
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/** Returns the plugin's resource bundle. */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}

	public static void log(Exception ex)
	{
		// Logged at error severity with code 0; the status text is the exception's own message.
		getDefault().getLog().log(
				new Status(IStatus.ERROR, "com.lanrivia.eclipse.analysis.similarcode", 0, ex.getMessage(), ex));
	}

	public static void log(Exception ex, String message)
	{
		// The caller's message comes first, then the exception's message on a new line; the
		// exception itself is attached to the status.
		getDefault().getLog().log(
				new Status(IStatus.ERROR, "com.lanrivia.eclipse.analysis.similarcode", 0, message + "\n"
						+ ex.getMessage(), ex));
	}

	/**
	 * Logs at error level with a fixed prefix and then returns normally, so the caller carries on.
	 * The engine uses this when a file cannot be added to the analysis.
	 */
	public static void swallow(Exception e, String message)
	{
		log(e, "Exception swallowed. " + message);
	}
}
