package com.lanrivia.assist.eclipse.analysis.audit.resolution;

/**
 * Marks the classes that set or read the resolution parameters of violations (see
 * <code>AuditViolationImpl.setResolutionParameter</code>).
 */
public interface ResolutionParameterNames
{
}
