/*
 * Finds the object that a UI plug-in's activator returns from getDefault and hands it out as the
 * audit manager. getManager keeps a non-null answer, but a null answer is not kept, so the next
 * call searches again.
 */
package com.lanrivia.assist.eclipse.analysis.javadoc.preferences;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class JavadocAuditManagerFinder {

	
	private static IJavadocAuditManager Manager = null;
	
	public static IJavadocAuditManager getManager() {
		if(Manager == null) {
			Manager = findManager();
		}
		return Manager;
	}
	
	private static IJavadocAuditManager findManager() {
		String pluginId = "com.lanrivia.assist.eclipse.analysis.ui";
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			if(bundle == null) {
				Logger.log("Cannot find plug-in " + pluginId);
			}
			else {
				// The plug-in object is the one its activator class answers from getDefault(); loading
				// the class starts the bundle.
				String activator = bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR);
				// A failure here, such as an unloadable class or a missing getDefault method, goes
				// to the catch below, is logged, and yields null.
				Object pluginObj = bundle.loadClass(activator).getMethod("getDefault").invoke(null);
				if(pluginObj instanceof IJavadocAuditManager) {
					return (IJavadocAuditManager)pluginObj;
				}
				else {
					Logger.log("Plug-in " + pluginId + " does not implement preference creation");
				}				
			}
		}
		catch(Exception e) {
			Logger.log(e);
		}
		return null;
	}	
	
	private JavadocAuditManagerFinder() {}
}
