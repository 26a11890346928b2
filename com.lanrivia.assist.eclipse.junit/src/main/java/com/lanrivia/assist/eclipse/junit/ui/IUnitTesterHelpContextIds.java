/*
 * Defines string identifiers for this plug-in's preference pages and views. Each one is built as
 * PREFIX followed by a lowercase suffix ending in "_context", so they share one namespace and
 * differ only by suffix.
 */
package com.lanrivia.assist.eclipse.junit.ui;

/**
 * Interface fields are implicitly public, static and final, and PREFIX plus a literal is a
 * constant expression. Each identifier is therefore a compile-time string that can be referenced
 * as IUnitTesterHelpContextIds.NAME from any package.
 */
public interface IUnitTesterHelpContextIds {

	/**
	 * The prefix ends with a dot so suffixes join directly, e.g. JUNIT_PREFERENCE_PAGE becomes
	 * "com.lanrivia.assist.eclipse.junit_preference_page_context".
	 */
	static final String PREFIX = "com.lanrivia.assist.eclipse."; //$NON-NLS-1$

	// ======================================================================
	// Preferences
	// ======================================================================
	static final String JUNIT_PREFERENCE_PAGE = PREFIX + "junit_preference_page_context"; //$NON-NLS-1$

	/**
	 * Yields "com.lanrivia.assist.eclipse.junit_auto_update_preference_page_context"; every page
	 * in this group follows the same junit_..._preference_page_context pattern.
	 */
	static final String JUNIT_AUTO_UPDATE_PREFERENCE_PAGE = PREFIX + "junit_auto_update_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_DESIGN_BY_CONTRACT_PREFERENCE_PAGE = PREFIX + "junit_design_by_contract_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_FACTORY_CLASSES_PREFERENCE_PAGE = PREFIX + "junit_factory_classes_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_MOCK_OBJECTS_PREFERENCE_PAGE = PREFIX + "junit_mock_objects_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_EXECUTION_PREFERENCE_PAGE = PREFIX + "junit_execution_preference_page_context"; //$NON-NLS-1$

	// ======================================================================
	// Preferences
	// ======================================================================
	static final String JUNIT_TARGETS_PREFERENCE_PAGE = PREFIX + "junit_targets_preference_page_context"; //$NON-NLS-1$

	/**
	 * These page identifiers follow the same pattern as those above. Only the suffix tells the
	 * pages apart, so each suffix must stay unique across the interface.
	 */
	static final String JUNIT_LOCATION_PREFERENCE_PAGE = PREFIX + "junit_location_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_TEST_SUITES_PREFERENCE_PAGE = PREFIX + "junit_test_suites_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_METHODS_PREFERENCE_PAGE = PREFIX + "junit_methods_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_FIXTURES_PREFERENCE_PAGE = PREFIX + "junit_fixtures_preference_page_context"; //$NON-NLS-1$

	static final String JUNIT_COMMENTS_PREFERENCE_PAGE = PREFIX + "junit_comments_preference_page_context"; //$NON-NLS-1$

    // ======================================================================
	// Views
	// ======================================================================
	static final String TEST_CASE_OUTLINE_VIEW = PREFIX + "test_case_outline_view_context"; //$NON-NLS-1$

    /**
     * View identifiers drop the junit_ stem and end in _view_context, e.g.
     * "com.lanrivia.assist.eclipse.test_generation_view_context".
     */
    static final String TEST_GENERATION_VIEW = PREFIX + "test_generation_view_context"; //$NON-NLS-1$

}
