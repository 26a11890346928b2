package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.CodeProSchedulerPlugin;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Provide a set of banner images used by the scheduler wizards
 */
public class Images
{

	/**
	 * These descriptors are built when the class loads, so CodeProSchedulerPlugin.getDefault()
	 * must be available the first time Images is referenced.
	 */
	public static ImageDescriptor EXIT_BANNER =
		createBannerImageDescriptor("exit_wiz");
		
	public static ImageDescriptor JAVA_PROG_BANNER =
		createBannerImageDescriptor("java_prog_wiz");
		
	public static ImageDescriptor MESSAGE_BANNER =
		createBannerImageDescriptor("message_wiz");
		
	public static ImageDescriptor PROGRAM_BANNER =
		createBannerImageDescriptor("program_wiz");

	
	private Images()
	{
	}


	/**
	 * Create the image descriptor from an image in the misc image directory.
	 * 
	 * @param name The image name.  This does not include the file extension.
	 * @return ImageDescriptor of an image.
	 */
	private static ImageDescriptor createImageDescriptor(String name)
	{
		// Example: "foo" resolves to "icons/misc/foo.gif", relative to the plugin.
		String filePath = new StringBuffer()
			.append("icons/misc/").append(name).append(".gif").toString();
		return ImageUtil.getImageDescriptor(CodeProSchedulerPlugin.getDefault(), filePath);
	}
	

	/**
	 * Create the image descriptor from an image in the wizard banner directory.
	 * 
	 * @param name The image name.  This does not include the file extension.
	 * @return ImageDescriptor of an image.
	 */
	private static ImageDescriptor createBannerImageDescriptor(String name)
	{
		// Example: "program_wiz" resolves to "icons/wizban/program_wiz.gif", relative to the
		// plugin.
		String filePath = new StringBuffer()
			.append("icons/wizban/").append(name).append(".gif").toString();
		return ImageUtil.getImageDescriptor(CodeProSchedulerPlugin.getDefault(), filePath);
	}
}
