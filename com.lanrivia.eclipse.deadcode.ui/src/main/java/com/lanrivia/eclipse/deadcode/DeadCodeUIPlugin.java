package com.lanrivia.eclipse.deadcode;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class.
 */
public class DeadCodeUIPlugin extends AbstractUIPlugin
{
	// -----------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------
	public static final String PLUGIN_ID = "com.lanrivia.eclipse.deadcode.ui";

	// -----------------------------------------------------------------
	// UI Attributes
	// -----------------------------------------------------------------
	private static DeadCodeUIPlugin plugin;
	
	// -----------------------------------------------------------------
	// Lifecycle
	// -----------------------------------------------------------------
	/**
	 * The constructor.
	 */
	public DeadCodeUIPlugin()
	{
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null until the bundle is
		// started.
		plugin = this;
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so getDefault already returns null while shutdown runs.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static DeadCodeUIPlugin getDefault()
	{
		return plugin;
	}

	// -----------------------------------------------------------------
	// Helpers
	// -----------------------------------------------------------------
	/**
	 * Returns an image descriptor for the specified name within
	 * the icon directory.
	 * 
	 * This module expects the standard sub-directories
	 * {dlcl16,clcl16,elcl16} for managing directories
	 */
	public static ImageDescriptor getImageDescriptor(String imageName)
	{
		// Names resolve under "icons/"; for example "elcl16/run.gif" becomes
		// "icons/elcl16/run.gif". This uses getDefault(), so it is meant for a started plugin.
		return ImageUtil.getImageDescriptor(
			getDefault(),
			new StringBuffer("icons/").append(imageName).toString()
		);
	}
	
	/**
	 * Convenience method to quickly set an action image, hover image and disabled image to the
	 * standard sub-directories respectively.
	 */
	public static void setActionImageDescriptors(IAction action, String imageName)
	{
		// imageName has no extension because ".gif" is appended. The normal image comes from
		// elcl16, the hover image from clcl16 and the disabled image from dlcl16.
		action.setImageDescriptor(getImageDescriptor(new StringBuffer("elcl16/").append(imageName).append(".gif").toString()));
		action.setHoverImageDescriptor(getImageDescriptor(new StringBuffer("clcl16/").append(imageName).append(".gif").toString()));
		action.setDisabledImageDescriptor(getImageDescriptor(new StringBuffer("dlcl16/").append(imageName).append(".gif").toString()));
	}

}
