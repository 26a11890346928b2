package com.lanrivia.eclipse.analysis.utilities.debug;

public interface UtilitiesDebugOptions
{
	////////////////////////////////////////////////////////////////////////////
	// Tracer: on/off trace options for this plugin
	// The constant value MUST EXACTLY match the corresponding .options file entry
	////////////////////////////////////////////////////////////////////////////

	public static final String TEAM = "com.lanrivia.eclipse.analysis.utilities/debug/team"; //$NON-NLS-1$

}
