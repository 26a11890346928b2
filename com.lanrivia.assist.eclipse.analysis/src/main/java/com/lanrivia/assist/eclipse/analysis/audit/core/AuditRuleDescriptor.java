/*
 * Extends the generic analysis item descriptor with audit-specific data. This adds two flags, one
 * for quickfix enablement by default and one marking security relevance, and a map of violation
 * descriptors keyed by their identifier.
 */
package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;

import java.util.Collection;
import java.util.HashMap;

public class AuditRuleDescriptor extends AnalysisItemDescriptor
{
	private boolean								enableAutoResolutionByDefault	= false;
	private boolean								isSecurityRelated								= false;

	/**
	 * Keys are violation identifiers. Adding a descriptor whose identifier is already present
	 * replaces the earlier one, so getViolationCount counts distinct identifiers.
	 */
	protected HashMap							violationMap								= new HashMap();

	/** Indicates whether or not the quickfix will be automatically enabled for the rule. */
	public boolean getEnableAutoResolutionByDefault()
	{
		return enableAutoResolutionByDefault;
	}

	public void setEnableAutoResolutionByDefault(boolean enableAutoResolutionByDefault)
	{
		this.enableAutoResolutionByDefault = enableAutoResolutionByDefault;
	}
	
	public boolean getIsSecurityRelated()
	{
		return isSecurityRelated;
	}

	public void setIsSecurityRelated(boolean isSecurityRelated)
	{
		this.isSecurityRelated = isSecurityRelated;
	}

	public void addViolationDescriptor(AuditViolationDescriptor violation)
	{
		violationMap.put(violation.getIdentifier(), violation);
	}

	public AuditViolationDescriptor getViolationDescriptor(String id)
	{
		// Returns null when no violation with that id was added.
		return (AuditViolationDescriptor) violationMap.get(id);
	}

	public int getViolationCount()
	{
		return violationMap.size();
	}

	public AuditViolationDescriptor[] getViolations()
	{
		Collection values = violationMap.values();
		// The array follows HashMap iteration order, which is unspecified and need not match the
		// order of addition.
		return (AuditViolationDescriptor[]) values.toArray(new AuditViolationDescriptor[values.size()]);
	}
}
