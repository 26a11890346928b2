/*
 * Defines the option keys passed to Tracer.isTracing and Tracer.trace, so tracing for violation
 * filtering, ClearCase support, command execution and command stream reading can each be switched
 * on separately.
 */
package com.lanrivia.eclipse.analysis.team;

/**
 * The set of debug options for team plugin
 */
public interface DebugOptions {

	public static final String VIOLATION_FILTERING = 
		"com.lanrivia.eclipse.analysis.team/debug/filtering";
	public static final String CLEAR_CASE_SUPPORT = 
		"com.lanrivia.eclipse.analysis.team/debug/clearCaseSupport";

	public static final String COMMAND_EXECUTION = 
		"com.lanrivia.eclipse.analysis.team/debug/commandExecution";

	public static final String COMMAND_STREAM_READ = 
		"com.lanrivia.eclipse.analysis.team/debug/commandStreamRead";
}
