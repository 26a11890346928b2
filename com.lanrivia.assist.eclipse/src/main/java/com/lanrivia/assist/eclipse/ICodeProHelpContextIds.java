/*
 * String constants that each join one shared prefix with a fixed suffix, giving identifiers
 * qualified by the plugin's namespace. As interface fields they are compile-time constants, so
 * classes that use them copy the values in when compiled and must be rebuilt if a value here
 * changes.
 */
package com.lanrivia.assist.eclipse;

public interface ICodeProHelpContextIds {
	/**
	 * PREFIX equals CodePro.PLUGIN_ID plus a trailing dot, so ADD_PARAMETER_DIALOG resolves to
	 * "com.lanrivia.assist.eclipse.add_parameter_dialog_context"; although written without static,
	 * interface fields are always public static final.
	 */
	public final String PREFIX = "com.lanrivia.assist.eclipse."; //$NON-NLS-1$

	public static final String ADD_PARAMETER_DIALOG = PREFIX + "add_parameter_dialog_context"; //$NON-NLS-1$

	public static final String ADD_EXCEPTION_DIALOG = PREFIX + "add_exception_dialog_context"; //$NON-NLS-1$

	public static final String MAIN_PREFERENCE_PAGE = PREFIX + "main_preference_page_context"; //$NON-NLS-1$

	public static final String ACKNOWLEDGEMENTS_PREFERENCE_PAGE = PREFIX + "acknowledgements_preference_page_context"; //$NON-NLS-1$

	public static final String DEBUG_LOG_PREFERENCE_PAGE = PREFIX + "debug_log_preference_page_context"; //$NON-NLS-1$

	public static final String JAVADOC_PREFERENCE_PAGE = PREFIX + "javadoc_preference_page_context"; //$NON-NLS-1$

	public static final String LICENSE_PREFERENCE_PAGE = PREFIX + "license_preference_page_context"; //$NON-NLS-1$

	public static final String STARTUP_PREFERENCE_PAGE = PREFIX + "startup_preference_page_context"; //$NON-NLS-1$

	public static final String VAASSIST_PREFERENCE_PAGE = PREFIX + "vaassist_preference_page_context"; //$NON-NLS-1$

	public static final String FORMATTING_PREFERENCE_PAGE = PREFIX + "formatting_preference_page_context"; //$NON-NLS-1$

	public static final String TEMPLATES_PREFERENCE_PAGE = PREFIX + "templates_preference_page_context"; //$NON-NLS-1$

	public static final String JAVA_HISTORY_VIEW = PREFIX + "java_history_view_context"; //$NON-NLS-1$

	public static final String JAVADOC_VIEW = PREFIX + "javadoc_view_context"; //$NON-NLS-1$

	public static final String MODIFIED_TYPE_VIEW = PREFIX + "modified_type_view_context"; //$NON-NLS-1$

	public static final String VAJ_PROJECTS_VIEW = PREFIX + "vaj_projects_view_context"; //$NON-NLS-1$

	public static final String VAJ_PACKAGES_VIEW = PREFIX + "vaj_packages_view_context"; //$NON-NLS-1$

	public static final String VAJ_TYPES_VIEW = PREFIX + "vaj_types_view_context"; //$NON-NLS-1$

	/**
	 * Split over two lines only for width; the value is still PREFIX followed by its suffix like
	 * the others.
	 */
	public static final String SCHEDULER_REFRESH_WORKSPACE_TASK_PAGE = PREFIX
			+ "scheduler_refresh_workspace_task_page_context"; //$NON-NLS-1$

	public static final String NEW_METHOD_WIZARD = PREFIX + "new_method_wizard_context"; //$NON-NLS-1$

	public static final String NEW_FIELD_WIZARD = PREFIX + "new_field_wizard_context"; //$NON-NLS-1$
}
