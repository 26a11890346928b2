/*
 * Holds wizard banner image descriptors as static fields, each resolved through the analysis UI
 * plugin when the class is first initialised, so the plugin's default instance must be available
 * by then; the private constructor keeps the class from being instantiated.
 */
package com.lanrivia.assist.eclipse.analysis.ui.util;

import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import org.eclipse.jface.resource.ImageDescriptor;

	public class Images {
		public static ImageDescriptor AUDIT_BANNER   = createBannerImageDescriptor("audit_wiz");
		public static ImageDescriptor METRICS_BANNER = createBannerImageDescriptor("metrics_wiz");
		
		private Images() {
			// Ensure that this class cannot be instantiated.
		}
		
		private static ImageDescriptor createImageDescriptor(String imageName) {
			String imagePath = new StringBuffer("icons/misc/").append(imageName).append(".gif").toString();
			return ImageUtil.getImageDescriptor(CodeProAnalysisUIPlugin.getDefault(), imagePath);
		}
		
		/**
		 * Builds the plugin-relative path from the name, so "metrics_wiz" becomes
		 * "icons/wizban/metrics_wiz.gif", and resolves it against the plugin's default instance.
		 */
		private static ImageDescriptor createBannerImageDescriptor(String imageName) {
			String imagePath = new StringBuffer("icons/wizban/").append(imageName).append(".gif").toString();
			return ImageUtil.getImageDescriptor(CodeProAnalysisUIPlugin.getDefault(), imagePath);
		}
	}
