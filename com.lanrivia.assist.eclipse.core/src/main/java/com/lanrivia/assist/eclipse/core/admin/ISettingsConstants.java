/*
 * Defines the string names of the XML elements and attributes used when settings are imported or
 * exported, the strings written for boolean values, and a ready-made OK status. Because reader and
 * writer share these values, changing one changes the format of files already written, and those
 * files would no longer match on reading.
 */
package com.lanrivia.assist.eclipse.core.admin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Constants used when importing or exporting settings with the Preferences Manager.
 */
public interface ISettingsConstants 
{
	// tag names
	public static final String ID_TAG                   = "id";
	/**
	 * Each value is the exact text of an element or attribute name, and XML names are
	 * case-sensitive, so the lower-case spellings must be kept.
	 */
	public static final String VALUE_TAG                = "value";
	public static final String ROOT_TAG                 = "settings";
	public static final String PLUGIN_TAG               = "plugin";
	public static final String CATEGORY_TAG             = "category";
	public static final String NAME_TAG                 = "name";
	public static final String TYPE_TAG                 = "type";
	public static final String All_TAG                  = "all";
	public static final String ADMIN_VERSION_TAG        = "codepro_version";
	public static final String PLATFORM_ID_TAG          = "platform_id";
	public static final String PLATFORM_VERSION_TAG     = "platform_version";
	public static final String PLUGIN_VERSION_TAG       = "version";
	public static final String MERGE_TAG                = "merge";
	public static final String MERGE_KEY_TAG            = "merge_key";
	public static final String EXCLUDE_TAG              = "exclude";
	public static final String SINCE_VERSION_TAG        = "since_version";
	public static final String UPTO_VERSION_TAG         = "upto_version";
	public static final String OPTIONAL_TAG             = "optional";
	public static final String ROOT_ID                  = "workspace";
	public static final String PREF_STORE_TAG           = "pref_store";
	public static final String	SETTING_TAG				= "setting";
	public static final String	TEXTFILE_TAG			= "textfile";
	public static final String	XMLFILE_TAG				= "xmlfile";
	public static final String	PATH_TAG				= "path";
	public static final String	HEADER_TAG				= "header";
	public static final String	ENABLED_TAG				= "enabled";
	public static final String	CONTEXT_TAG				= "context";
	public static final String	DESCRIPTION_TAG			= "description";
	public static final String	IMPORT_EXPORT_LISTENER_TAG = "import_export_listener";
	
	// tag value constants
	public static final String  TRUE_TAG                = "true";
	/**
	 * These equal the text that String.valueOf(boolean) produces, so a boolean written either way
	 * compares equal to these constants.
	 */
	public static final String  FALSE_TAG               = "false";
	   
    /** Status indicating that everything is OK. */
    public static final IStatus STATUS_OK = new Status(
    	IStatus.OK, "com.lanrivia.assist.eclipse", IStatus.OK, "OK", null);
}
