package com.lanrivia.assist.eclipse.analysis.ui;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Provides access to Eclipse specific resources.
 */
public class CodeProAnalysisUI
{
	/**
	 * No one can create me!
	 */
	private CodeProAnalysisUI()
	{
	}

	/**
	 * Get the named image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(String name)
	{
		// The name is resolved under the plugin's "icons/" folder, so "elcl16/run.gif" loads
		// "icons/elcl16/run.gif". This needs the plugin started, because getDefault() is null
		// before that.
		return ImageUtil.getImageDescriptor(CodeProAnalysisUIPlugin.getDefault(), "icons/" + name);
	}

	/**
	 * Get the named image.
	 */
	public static Image getImage(String name)
	{
		return ImageUtil.getImage(getImageDescriptor(name));
	}

	/**
	 * Set the enabled, hover and disabled image descriptors of the action from the named image.
	 */
	public static void setActionImageDescriptors(IAction action, String name)
	{
		// For the name "run" this loads icons/elcl16/run.gif, icons/clcl16/run_hover.gif and
		// icons/dlcl16/run_disabled.gif. All three files must follow that naming.
		action.setImageDescriptor(getImageDescriptor("elcl16/" + name + ".gif"));
		action.setHoverImageDescriptor(getImageDescriptor("clcl16/" + name + "_hover.gif"));
		action.setDisabledImageDescriptor(getImageDescriptor("dlcl16/" + name + "_disabled.gif"));
	}
}
