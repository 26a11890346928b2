package com.lanrivia.assist.eclipse.coverage.ui.preferences;

/**
 * Preference key suffixes for coverage related preferences that don't need to be
 * lower level than the UI layer. 
 * @see CodeCoveragePreferenceNames
 */
public interface CodeCoverageUIPreferenceNames {
    // The suffixes for our property names.
    final static String SHOW_DELTA_IN_LABEL = ".showDeltaInLabel";
    /**
     * Every suffix starts with a dot. Renaming one means values saved under the old key are no
     * longer found.
     */
    final static String SHOW_UNCOVERED_LINES_IN_LABEL = ".showUncoveredLinesInLabel";
    final static String USE_COVERAGE_THRESHOLD = ".useCoverageThreshold";
    final static String MINIMUM_COVERAGE_THRESHOLD = ".minimumCoverageThreshold";
    final static String COVERAGE_THRESHOLD_COLOR = ".coverageThresholdColor";
    final static String USE_CUSTOM_COVERAGE_COLORS = ".useCustomCoverageColors";
    final static String COVERED_COVERAGE_COLOR = ".coveredCoverageColor";
    final static String UNCOVERED_COVERAGE_COLOR = ".uncoveredCoverageColor";
}
