/*
 * Configures the tainted-data check of AbstractTaintedSourceAuditRule to treat the Runtime.exec
 * overloads as sinks. The class supplies only the sink list and three violation IDs, each built by
 * appending a command-injection suffix to the ID the superclass method returns, and leaves the
 * search for tainted data to the superclass.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

/**
 * A rule that detects method calls with non-constant data reaching certain
 * security-sensitive method calls, called "sinks".  In this approach,
 * non-constant data is called "tainted data".  These sinks are listed
 * below.
 *
 */
public final class CommandInjectionAuditRule extends AbstractTaintedSourceAuditRule
{

	/////////////////////////////////////////////////////////////////////////////
	// Data Members
	/////////////////////////////////////////////////////////////////////////////

	protected static final String COMMAND_INJECTION_VIOLATION_ID_SUFFIX =
		"commandInjection.injection";
	/**
	 * Suffixes are appended with no separator, so any dot between the base and the suffix must
	 * come from the superclass ID.
	 */
	protected static final String COMMAND_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX =
		"commandInjection.stackDepth";
	protected static final String COMMAND_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX =
		"commandInjection.largeFan";
	/**
	 * An instance field rather than a static one, so getDefaultSinkMethods returns this object's
	 * own array; its six entries cover each exec overload that takes a command string or array, an
	 * optional environment array and an optional working directory.
	 */
	private final MethodDescriptor[] COMMAND_INJECTION_SINK_METHODS =
		new MethodDescriptor[]
		{

			// OS Command Injection

			new MethodDescriptor("java.lang.Runtime.exec(java.lang.String)"),
			new MethodDescriptor("java.lang.Runtime.exec(java.lang.String,java.lang.String[])"),
			new MethodDescriptor("java.lang.Runtime.exec(java.lang.String,java.lang.String[],java.io.File)"),
			new MethodDescriptor("java.lang.Runtime.exec(java.lang.String[])"),
			new MethodDescriptor("java.lang.Runtime.exec(java.lang.String[],java.lang.String[])"),
			new MethodDescriptor("java.lang.Runtime.exec(java.lang.String[],java.lang.String[],java.io.File)"),

		};


	/////////////////////////////////////////////////////////////////////////////
	// Abstract method definition
	/////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getDefaultSinkMethods()
	 */
	public MethodDescriptor[] getDefaultSinkMethods()
	{
		return this.COMMAND_INJECTION_SINK_METHODS;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Abstract method implementation
	/////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getTaintedSourceViolationID()
	 */
	public final String getTaintedSourceViolationID()
	{
		// Appends the suffix to the superclass ID, so a base of "x." would give
		// "x.commandInjection.injection"; the method is final so subclasses cannot change it.
		return
			super.getTaintedSourceViolationID() +
			COMMAND_INJECTION_VIOLATION_ID_SUFFIX;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getDeepDepthViolationID()
	 */
	public final String getDeepDepthViolationID()
	{
		// Follows the same pattern for the stack-depth violation, appending
		// commandInjection.stackDepth.
		return
			super.getDeepDepthViolationID() +
			COMMAND_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getLargeFanViolationID()
	 */
	public final String getLargeFanViolationID()
	{
		// Follows the same pattern for the large-fan violation, appending
		// commandInjection.largeFan.
		return
			super.getLargeFanViolationID() +
			COMMAND_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX;
	}



}
