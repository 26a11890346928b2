/*
 * Holds the option keys that the dataflow code passes to Tracer.isTracing and Tracer.trace, so
 * each category of diagnostic output can be switched on by itself.
 */
package com.lanrivia.eclipse.analysis.dataflow.debug;

public interface DataflowDebugOptions
{
	public static final String INTERNAL_ERROR = 
		"com.lanrivia.eclipse.analysis.dataflow/debug/internalError";
	/**
	 * Used when two results cannot be unioned because their types do not match.
	 */
	public static final String INCOMPATIBLE_TYPES = 
		"com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes";
	/**
	 * Used when source code, a binding or final states could not be obtained.
	 */
	public static final String INCOMPLETE_INFORMATION = 
		"com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation";		
	public static final String MEMBER_DECORATOR = 
		"com.lanrivia.eclipse.analysis.dataflow/debug/memberDecorator";		
	public static final String VARIABLE_STATES = 
		"com.lanrivia.eclipse.analysis.dataflow/debug/variableStates";		
}
