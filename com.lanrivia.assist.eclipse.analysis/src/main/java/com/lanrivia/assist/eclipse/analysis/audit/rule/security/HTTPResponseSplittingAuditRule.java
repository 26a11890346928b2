/*
 * Configures a taint rule for HTTP response splitting. It names three servlet calls whose String
 * arguments count as sinks and four response URL-encoding calls that count as cleaning methods. It
 * also defines three violation IDs, each built by appending a fixed suffix to whatever the
 * matching base-class getter returns.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

public final class HTTPResponseSplittingAuditRule extends AbstractTaintedSourceAuditRule
{
	protected static final String HTTP_RESPONSE_SPLITTING_VIOLATION_ID_SUFFIX   = "httpResponseSplitting.injection";
	protected static final String HTTP_RESPONSE_SPLITTING_STACK_DEPTH_VIOLATION_ID_SUFFIX   = "httpResponseSplitting.stackDepth";
	protected static final String HTTP_RESPONSE_SPLITTING_LARGE_FAN_VIOLATION_ID_SUFFIX   = "httpResponseSplitting.largeFan";
	
	/** Response methods vulnerable to injection. */
	private final MethodDescriptor[] HTTP_RESPONSE_SPLITTING_SINK_METHODS =
		new MethodDescriptor[] 
		{ 
			new MethodDescriptor("javax.servlet.http.Cookie.Cookie(java.lang.String,java.lang.String)"),
			new MethodDescriptor("javax.servlet.http.HttpServletResponse.addHeader(java.lang.String,java.lang.String)"),
			new MethodDescriptor("javax.servlet.http.HttpServletResponse.sendRedirect(java.lang.String)")
		};
	
	/**
	 * Both capitalizations are listed (encodeRedirectUrl and encodeRedirectURL, encodeUrl and
	 * encodeURL) because each spelling is its own method signature and would otherwise not match.
	 */
	private final MethodDescriptor[] HTTP_RESPONSE_SPLITTING_CLEANING_METHODS =
		new MethodDescriptor[] 
		{ 
			new MethodDescriptor("javax.servlet.http.HttpServletResponse.encodeRedirectUrl(java.lang.String)"),
			new MethodDescriptor("javax.servlet.http.HttpServletResponse.encodeRedirectURL(java.lang.String)"),
			new MethodDescriptor("javax.servlet.http.HttpServletResponse.encodeUrl(java.lang.String)"),
			new MethodDescriptor("javax.servlet.http.HttpServletResponse.encodeURL(java.lang.String)")
		};
	
	public MethodDescriptor[] getDefaultSinkMethods()
	{
		// Returns the array itself rather than a copy, so a caller that writes into it changes the
		// sinks this rule instance reports.
		return HTTP_RESPONSE_SPLITTING_SINK_METHODS;
	}
	
	public MethodDescriptor[] getCleaningMethods()
	{
		return HTTP_RESPONSE_SPLITTING_CLEANING_METHODS;
	}

	public final String getTaintedSourceViolationID()
	{
		// The suffix is joined with no separator, so any dot between the two parts has to come
		// from the base ID.
		return super.getTaintedSourceViolationID() + HTTP_RESPONSE_SPLITTING_VIOLATION_ID_SUFFIX;
	}

	public final String getDeepDepthViolationID()
	{
		return super.getDeepDepthViolationID() + HTTP_RESPONSE_SPLITTING_STACK_DEPTH_VIOLATION_ID_SUFFIX;
	}

	public final String getLargeFanViolationID()
	{
		return super.getLargeFanViolationID() + HTTP_RESPONSE_SPLITTING_LARGE_FAN_VIOLATION_ID_SUFFIX;
	}
}
