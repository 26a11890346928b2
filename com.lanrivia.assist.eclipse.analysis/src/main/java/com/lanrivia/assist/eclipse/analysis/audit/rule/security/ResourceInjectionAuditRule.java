/*
 * Flags tainted data that reaches calls opening a listening server socket, by giving
 * AbstractTaintedSourceAuditRule its sink methods and violation IDs. Each ID accessor appends a
 * resource-injection suffix to the matching ID from the base class.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

public final class ResourceInjectionAuditRule extends AbstractTaintedSourceAuditRule
{
	protected static final String RESOURCE_INJECTION_VIOLATION_ID_SUFFIX = "resourceInjection.injection";
	protected static final String RESOURCE_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX = "resourceInjection.stackDepth";
	protected static final String RESOURCE_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX = "resourceInjection.largeFan";

	/**
	 * Every sink takes an int as its first parameter, which is the port in the java.net API.
	 * getDefaultSinkMethods returns this array itself.
	 */
	private final MethodDescriptor RESOURCE_INJECTION_SINK_METHODS[] = {
		new MethodDescriptor("java.net.ServerSocket.ServerSocket(int)"),
		new MethodDescriptor("java.net.ServerSocket.ServerSocket(int,int)"),
		new MethodDescriptor("java.net.ServerSocket.ServerSocket(int,int,java.net.InetAddress)"),
		new MethodDescriptor("javax.net.ServerSocketFactory.createServerSocket(int)"),
		new MethodDescriptor("javax.net.ServerSocketFactory.createServerSocket(int,int)"),
		new MethodDescriptor("javax.net.ServerSocketFactory.createServerSocket(int,int,java.net.InetAddress)") };

	public ResourceInjectionAuditRule()
	{
		super();
	}

	public MethodDescriptor[] getDefaultSinkMethods()
	{
		return RESOURCE_INJECTION_SINK_METHODS;
	}

	public final String getTaintedSourceViolationID()
	{
		// String.valueOf turns a null base ID into the text "null" rather than throwing.
		return new StringBuffer(String.valueOf(super.getTaintedSourceViolationID())).append(
			RESOURCE_INJECTION_VIOLATION_ID_SUFFIX).toString();
	}

	public final String getDeepDepthViolationID()
	{
		return new StringBuffer(String.valueOf(super.getDeepDepthViolationID())).append(RESOURCE_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX).toString();
	}

	public final String getLargeFanViolationID()
	{
		return new StringBuffer(String.valueOf(super.getLargeFanViolationID())).append(
			RESOURCE_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX).toString();
	}
}
