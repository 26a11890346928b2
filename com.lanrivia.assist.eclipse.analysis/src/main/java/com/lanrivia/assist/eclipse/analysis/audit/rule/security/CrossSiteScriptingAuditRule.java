package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

/**
 * A rule that detects method calls with non-constant data reaching certain
 * security-sensitive method calls, called "sinks".  In this approach,
 * non-constant data is called "tainted data".  These sinks are listed
 * below.
 *
 */
public final class CrossSiteScriptingAuditRule extends AbstractTaintedSourceAuditRule
{

	/////////////////////////////////////////////////////////////////////////////
	// Data Members
	/////////////////////////////////////////////////////////////////////////////

	protected static final String CROSS_SITE_SCRIPTING_VIOLATION_ID_SUFFIX =
		"crossSiteScripting.injection";
	/**
	 * These suffixes are appended to the superclass base ids without a separator.
	 */
	protected static final String CROSS_SITE_SCRIPTING_STACK_DEPTH_VIOLATION_ID_SUFFIX =
		"crossSiteScripting.stackDepth";
	protected static final String CROSS_SITE_SCRIPTING_LARGE_FAN_VIOLATION_ID_SUFFIX =
		"crossSiteScripting.largeFan";
	/**
	 * getDefaultSinkMethods returns this array itself, not a copy. Only PrintWriter methods taking
	 * a String are sinks. Calls with char arrays, Objects or other PrintWriter overloads are not
	 * matched by these descriptors. The write(String,int,int) entry matches the overload that
	 * takes an offset and a length into the string.
	 */
	private final MethodDescriptor[] CROSS_SITE_SCRIPTING_SINK_METHODS =
		new MethodDescriptor[]
		{

			// Output written through a PrintWriter

			new MethodDescriptor("java.io.PrintWriter.print(java.lang.String)"),
			new MethodDescriptor("java.io.PrintWriter.println(java.lang.String)"),
			new MethodDescriptor("java.io.PrintWriter.write(java.lang.String)"),
			new MethodDescriptor("java.io.PrintWriter.write(java.lang.String,int,int)")

		};


	/////////////////////////////////////////////////////////////////////////////
	// Abstract method definition
	/////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getDefaultSinkMethods()
	 */
	public MethodDescriptor[] getDefaultSinkMethods()
	{
		return this.CROSS_SITE_SCRIPTING_SINK_METHODS;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Abstract method implementation
	/////////////////////////////////////////////////////////////////////////////


	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getTaintedSourceViolationID()
	 */
	public final String getTaintedSourceViolationID()
	{
		// Each id is formed by appending the cross-site-scripting suffix to the corresponding base
		// id from the superclass.
		return
			super.getTaintedSourceViolationID() +
			CROSS_SITE_SCRIPTING_VIOLATION_ID_SUFFIX;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getDeepDepthViolationID()
	 */
	public final String getDeepDepthViolationID()
	{
		return
			super.getDeepDepthViolationID() +
			CROSS_SITE_SCRIPTING_STACK_DEPTH_VIOLATION_ID_SUFFIX;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getLargeFanViolationID()
	 */
	public final String getLargeFanViolationID()
	{
		return
			super.getLargeFanViolationID() +
			CROSS_SITE_SCRIPTING_LARGE_FAN_VIOLATION_ID_SUFFIX;
	}



}
