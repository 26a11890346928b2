/*
 * Help context ids for the coverage view and the two coverage preference pages, each built by
 * appending a fixed suffix to PREFIX.
 */
package com.lanrivia.assist.eclipse.coverage.ui;

/**
 * Help context IDs, each PREFIX plus a suffix, e.g.
 * com.lanrivia.assist.eclipse.code_coverage_view_context.
 */
public interface ICoverageHelpContextIds
{
	String	PREFIX									= "com.lanrivia.assist.eclipse.";

	String	CODE_COVERAGE_VIEW						= PREFIX + "code_coverage_view_context";
	String	CODE_COVERAGE_PREFERENCE_PAGE			= PREFIX + "code_coverage_preference_page_context";
	String	CODE_COVERAGE_DATA_LOCATIONS_PREFERENCE_PAGE	= PREFIX
																+ "code_coverage_data_locations_preference_page_context";
}
