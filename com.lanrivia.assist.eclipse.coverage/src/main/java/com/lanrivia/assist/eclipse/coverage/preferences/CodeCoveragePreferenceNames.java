/*
 * Key suffixes; CodeCoveragePreferences puts its prefix, such as "default", in front of each one.
 */
package com.lanrivia.assist.eclipse.coverage.preferences;

public interface CodeCoveragePreferenceNames
{
	public static final String VERSION_HISTORY_COUNT = ".versionHistoryCount";

	public static final String COVERAGE_DATA_LOCATIONS = ".coverageDataLocations";

}
