package com.lanrivia.assist.eclipse.analysis.ui;

/**
 * This interface provides string constants for the IDs of context relevant helps that can be shown
 * by pressing F1 within a specific UI.
 */
public interface IAnalysisUIHelpContextIds
{
	/**
	 * Every ID is PREFIX plus a suffix. For example, AUDIT_VIEW is
	 * "com.lanrivia.assist.eclipse.audit_view_context". Changing PREFIX changes every ID at
	 * once.
	 */
	public static final String PREFIX = "com.lanrivia.assist.eclipse.";

	public static final String AUDIT_VIEW = PREFIX + "audit_view_context";

	public static final String AUDIT_PREFERENCE_PAGE = PREFIX + "audit_preference_page_context";

	public static final String IMPORT_AUDIT_RULE_SETS_DIALOG = PREFIX + "import_audit_rule_sets_dialog_context";
	public static final String EXPORT_AUDIT_RULE_SETS_DIALOG = PREFIX + "export_audit_rule_sets_dialog_context";

	public static final String DEPENDENCY_PREFERENCE_PAGE = PREFIX + "dependency_preference_page_context";

	public static final String DEPENDENCY_VIEW = PREFIX + "dependency_view_context";

	public static final String METRICS_VIEW = PREFIX + "metrics_view_context";
	/**
	 * The action IDs end in "_action" rather than "_context". METRICS_VIEW_GO_TO_FILE also ends in
	 * "_action", though its constant name does not.
	 */
	public static final String METRICS_VIEW_GO_BACKWARD_ACTION = PREFIX + "metrics_view_go_backward_action";
	public static final String METRICS_VIEW_GO_FORWARD_ACTION = PREFIX + "metrics_view_go_forward_action";
	public static final String METRICS_VIEW_GO_TO_FILE = PREFIX + "metrics_view_go_to_file_action";
	public static final String METRICS_VIEW_REMOVE_ITEM_ACTION = PREFIX + "metrics_view_remove_item_action";
	public static final String METRICS_VIEW_REMOVE_ALL_ACTION = PREFIX + "metrics_view_remove_all_action";
	public static final String METRICS_VIEW_HISTORY_ACTION = PREFIX + "metrics_view_history_action";

	public static final String IMPORT_METRIC_SETS_DIALOG = PREFIX + "import_metric_sets_dialog_context";
	public static final String EXPORT_METRIC_SETS_DIALOG = PREFIX + "export_metric_sets_dialog_context";

	public static final String METRICS_PREFERENCE_PAGE = PREFIX + "metrics_preference_page_context";

}
