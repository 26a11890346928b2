package com.lanrivia.assist.eclipse.analysis.javadoc.preferences;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class JavadocAuditManagerFinder {

	
	private static IJavadocAuditManager Manager = null;
	
	/**
	 * Only a non-null manager is cached, so after a failed lookup the search and its log message
	 * repeat on each call.
	 */
	public static IJavadocAuditManager getManager() {
		if(Manager == null) {
			Manager = findManager();
		}
		return Manager;
	}
	
	/**
	 * Logs and returns null when the plug-in is missing, cannot be loaded, or does not implement
	 * IJavadocAuditManager.
	 */
	private static IJavadocAuditManager findManager() {
		String pluginId = "com.lanrivia.assist.eclipse.analysis.ui";
		try {
			IPluginDescriptor pluginDesc = Platform.getPluginRegistry().getPluginDescriptor(pluginId);
			if(pluginDesc == null) {
				Logger.log("Cannot find plug-in " + pluginId);
			}
			else {
				Plugin pluginObj = pluginDesc.getPlugin();
				if(pluginObj instanceof IJavadocAuditManager) {
					return (IJavadocAuditManager)pluginObj;
				}
				else {
					Logger.log("Plug-in " + pluginId + " does not implement preference creation");
				}				
			}
		}
		catch(CoreException e) {
			Logger.log(e);
		}
		return null;
	}	
	
	private JavadocAuditManagerFinder() {}
}
