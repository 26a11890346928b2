/*
 * Collects the debug option keys for the analysis bundle as string constants. Each key is the
 * bundle id followed by a /debug/ path, and two of the keys nest one level further, under memory
 * and performance.
 */
package com.lanrivia.assist.eclipse.analysis;

public interface CodeProAnalysisDebugOptions {
	/**
	 * The NON-NLS markers tell Eclipse string externalization checks that these keys are not text
	 * to translate.
	 */
	public static final String ANALYSIS_CREATION = "com.lanrivia.assist.eclipse.analysis/debug/analysisCreation"; //$NON-NLS-1$

	public static final String ANALYSIS_ENGINE = "com.lanrivia.assist.eclipse.analysis/debug/analysisEngine"; //$NON-NLS-1$

	public static final String AUDIT_APPLICATION = "com.lanrivia.assist.eclipse.analysis/debug/auditApplication"; //$NON-NLS-1$

	public static final String EXTENSION_LOADING = "com.lanrivia.assist.eclipse.analysis/debug/extensionLoading"; //$NON-NLS-1$

	public static final String MEMORY_USAGE = "com.lanrivia.assist.eclipse.analysis/debug/memory/usage"; //$NON-NLS-1$

	public static final String MISSING_BINDINGS = "com.lanrivia.assist.eclipse.analysis/debug/missingBindings"; //$NON-NLS-1$

	public static final String PERFORMANCE_ITEMS = "com.lanrivia.assist.eclipse.analysis/debug/performance/items"; //$NON-NLS-1$
	
	public static final String TAINTED_SOURCE = "com.lanrivia.assist.eclipse.analysis/debug/taintedSource"; //$NON-NLS-1$
}
