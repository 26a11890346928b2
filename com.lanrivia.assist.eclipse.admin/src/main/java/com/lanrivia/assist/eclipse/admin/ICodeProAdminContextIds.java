package com.lanrivia.assist.eclipse.admin;

/**
 * This interface defines help context ids to assign to UI elements,
 * such as pages.
 */
public interface ICodeProAdminContextIds
{
	/**
	 * This prefix has no "admin" segment, so it differs from PLUGIN_ID.
	 */
	public static final String PREFIX= "com.lanrivia.assist.eclipse.";

	public static final String EXPORT_SETTINGS_PAGE= PREFIX + "export_settings_page";

	public static final String IMPORT_SETTINGS_PAGE= PREFIX + "import_settings_page";
}
