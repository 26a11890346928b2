package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

/**
 * A rule that detects method calls with non-constant data reaching certain
 * security-sensitive method calls, called "sinks".  In this approach,
 * non-constant data is called "tainted data".  These sinks are listed
 * below.
 *
 */
public final class CodeInjectionAuditRule extends AbstractTaintedSourceAuditRule
{

	/////////////////////////////////////////////////////////////////////////////
	// Data Members
	/////////////////////////////////////////////////////////////////////////////

	protected static final String CODE_INJECTION_VIOLATION_ID_SUFFIX =
		"codeInjection.injection";
	/**
	 * Each suffix is appended to the matching base id from the superclass. No separator is added
	 * here.
	 */
	protected static final  String CODE_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX =
		"codeInjection.stackDepth";
	protected static final String CODE_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX =
		"codeInjection.largeFan";
	/**
	 * getDefaultSinkMethods returns this array itself, not a copy. Entries name the declaring
	 * type, the method and comma-separated parameter types, written without spaces. Only the
	 * String overloads of eval are listed, so calls taking other argument types are not sinks for
	 * this rule.
	 */
	private final MethodDescriptor[] CODE_INJECTION_SINK_METHODS =
		new MethodDescriptor[]
		{

			// Script evaluation

			new MethodDescriptor("javax.script.ScriptEngine.eval(java.lang.String)"),
			new MethodDescriptor("javax.script.ScriptEngine.eval(java.lang.String,javax.script.Bindings)"),
			new MethodDescriptor("javax.script.ScriptEngine.eval(java.lang.String,javax.script.ScriptContext)")
		};


	/////////////////////////////////////////////////////////////////////////////
	// Abstract method definition
	/////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getDefaultSinkMethods()
	 */
	public MethodDescriptor[] getDefaultSinkMethods() {
		return this.CODE_INJECTION_SINK_METHODS;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Abstract method implementation
	/////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getTaintedSourceViolationID()
	 */
	public final String getTaintedSourceViolationID() {
		// The superclass id and the suffix are concatenated directly. The large-fan and
		// stack-depth ids below follow the same pattern.
		return
			super.getTaintedSourceViolationID() +
			CODE_INJECTION_VIOLATION_ID_SUFFIX;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getDeepDepthViolationID()
	 */
	public final String getDeepDepthViolationID() {
		return
			super.getDeepDepthViolationID() +
			CODE_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.security.AbstractTaintedSourceAuditRule#getLargeFanViolationID()
	 */
	public final String getLargeFanViolationID() {
		return
			super.getLargeFanViolationID() +
			CODE_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX;
	}



}
