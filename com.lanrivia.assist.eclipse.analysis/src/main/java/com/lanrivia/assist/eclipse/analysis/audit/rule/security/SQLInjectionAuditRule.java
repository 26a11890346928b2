/*
 * Flags tainted data that reaches calls running query text: JDBC Statement execute, executeQuery
 * and executeUpdate overloads, Hibernate Session.createSQLQuery, and JPA EntityManager
 * createNativeQuery and createQuery. The base AbstractTaintedSourceAuditRule does the analysis.
 * This class supplies the sink list and builds each violation ID by appending an SQL-injection
 * suffix to the base ID, so the three IDs differ only in their last segment.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

public final class SQLInjectionAuditRule extends AbstractTaintedSourceAuditRule
{
	/**
	 * Suffixes are appended directly to the base IDs, and no separator is added here.
	 */
	protected static final String SQL_INJECTION_VIOLATION_ID_SUFFIX = "sqlInjection.injection";
	protected static final String SQL_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX = "sqlInjection.stackDepth";
	protected static final String SQL_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX = "sqlInjection.largeFan";

	/**
	 * Each entry gives the declaring type, the method and its parameter types; every listed
	 * overload takes the query as its first java.lang.String parameter. getDefaultSinkMethods
	 * returns this array itself.
	 */
	private final MethodDescriptor SQL_INJECTION_SINK_METHODS[] = {
		new MethodDescriptor("java.sql.Statement.execute(java.lang.String)"),
		new MethodDescriptor("java.sql.Statement.execute(java.lang.String, int)"),
		new MethodDescriptor("java.sql.Statement.execute(java.lang.String, int[])"),
		new MethodDescriptor("java.sql.Statement.execute(java.lang.String, java.lang.String[])"),
		new MethodDescriptor("java.sql.Statement.executeQuery(java.lang.String)"),
		new MethodDescriptor("java.sql.Statement.executeUpdate(java.lang.String)"),
		new MethodDescriptor("java.sql.Statement.executeUpdate(java.lang.String, int)"),
		new MethodDescriptor("java.sql.Statement.executeUpdate(java.lang.String, int[])"),
		new MethodDescriptor("java.sql.Statement.executeUpdate(java.lang.String, java.lang.String[])"),
		new MethodDescriptor("org.hibernate.Session.createSQLQuery(java.lang.String)"),
		new MethodDescriptor("javax.persistence.EntityManager.createNativeQuery(java.lang.String)"),
		new MethodDescriptor("javax.persistence.EntityManager.createNativeQuery(java.lang.String,java.lang.Class)"),
		new MethodDescriptor("javax.persistence.EntityManager.createNativeQuery(java.lang.String,java.lang.String)"),
		new MethodDescriptor("javax.persistence.EntityManager.createQuery(java.lang.String)") };

	public SQLInjectionAuditRule()
	{
		super();
	}

	public MethodDescriptor[] getDefaultSinkMethods()
	{
		return SQL_INJECTION_SINK_METHODS;
	}

	public final String getTaintedSourceViolationID()
	{
		// A null base ID becomes the prefix "null" through String.valueOf.
		return new StringBuffer(String.valueOf(super.getTaintedSourceViolationID())).append(
			SQL_INJECTION_VIOLATION_ID_SUFFIX).toString();
	}

	public final String getDeepDepthViolationID()
	{
		return new StringBuffer(String.valueOf(super.getDeepDepthViolationID())).append(SQL_INJECTION_STACK_DEPTH_VIOLATION_ID_SUFFIX).toString();
	}

	public final String getLargeFanViolationID()
	{
		return new StringBuffer(String.valueOf(super.getLargeFanViolationID())).append(
			SQL_INJECTION_LARGE_FAN_VIOLATION_ID_SUFFIX).toString();
	}
}
