package com.lanrivia.assist.eclipse.core.ui;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the shared UI: it tracks the workbench windows, so that closing the last one
 * asks the shutdown contributors first, and holds the shared images and preferences.
 */
public class CodeProCoreUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.core.ui"; //$NON-NLS-1$

	private static CodeProCoreUIPlugin _plugin;

	public CodeProCoreUIPlugin()
	{
		super();
	}

	public static CodeProCoreUIPlugin getDefault()
	{
		return _plugin;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		_plugin = this;
		WindowManager.startup();
	}

	public void stop(BundleContext context) throws Exception
	{
		WindowManager.shutdown();
		CodeProUI.shutdown();
		_plugin = null;
		super.stop(context);
	}

	/**
	 * @param imageName the name of an image file relative to the icons/misc directory
	 */
	public static ImageDescriptor getImageDescriptor(String imageName)
	{
		return ImageUtil.getImageDescriptor(getDefault(), "icons/misc/" + imageName); //$NON-NLS-1$
	}

	/**
	 * @param imageName the path of an image file relative to the icons directory
	 */
	public static ImageDescriptor getIconDescriptor(String imageName)
	{
		return ImageUtil.getImageDescriptor(getDefault(), "icons/" + imageName); //$NON-NLS-1$
	}

	/**
	 * @param imageName the name of an image file relative to the icons/wizban directory
	 */
	public static ImageDescriptor getBannerImageDescriptor(String imageName)
	{
		return ImageUtil.getImageDescriptor(getDefault(), "icons/wizban/" + imageName); //$NON-NLS-1$
	}

	/**
	 * @param imageName the name of an image file relative to the icons/misc directory
	 */
	public static Image getImage(String imageName)
	{
		return ImageUtil.getImage(getImageDescriptor(imageName));
	}
}
