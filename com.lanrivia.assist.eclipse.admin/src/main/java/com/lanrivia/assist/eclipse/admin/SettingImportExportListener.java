package com.lanrivia.assist.eclipse.admin;

/**
 * Notified before and after a setting is imported or exported.
 */
public interface SettingImportExportListener
{
	/**
	 * Invoked just before a setting descriptor is to be imported.
	 */
	public void aboutToImportSetting(SettingDescriptor descriptor);

	/**
	 * Invoked just after a setting descriptor has been imported.
	 */
	public void settingImported(SettingDescriptor descriptor);

	/**
	 * Invoked just before a setting descriptor is to be exported.
	 */
	public void aboutToExportSetting(SettingDescriptor descriptor);

	/**
	 * Invoked just after a setting descriptor has been exported.
	 */
	public void settingExported(SettingDescriptor descriptor);
}
