package com.lanrivia.assist.eclipse.admin;

/**
 * Debug option keys for tracing settings import and export.
 */
public interface CodeProAdminDebugOptions
{
	/**
	 * Keys are the plug-in id followed by a /debug/ path, the usual form of Eclipse trace option
	 * keys.
	 */
	public static final String SETTINGS_IMPORT =
		CodeProAdmin.PLUGIN_ID + "/debug/settingsImport";

	public static final String SETTINGS_EXPORT =
		CodeProAdmin.PLUGIN_ID + "/debug/settingsExport";
}
