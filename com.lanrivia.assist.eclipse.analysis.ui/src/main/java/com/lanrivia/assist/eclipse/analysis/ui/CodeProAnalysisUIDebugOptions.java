package com.lanrivia.assist.eclipse.analysis.ui;

/**
 * General debugging constants used within the analysis plugins.
 */
public interface CodeProAnalysisUIDebugOptions
{
	/**
	 * Debug Option: Audit Series Editor. Used for tracing actions performed w/in Audit Series
	 * Editor
	 */
	public static final String AUDIT_SERIES_EDITOR = "com.lanrivia.assist.eclipse.analysis.ui/debug/auditSeriesEditor";
}
