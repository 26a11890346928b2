/*
 * Defines the contract for an audit rule as an analysis item. It covers an adjustable severity
 * with a default, free-text notes, quickfix availability and enablement, and a security flag. It
 * also covers lookup of violation descriptors by id and a mapping from check ids to
 * auto-resolution identifiers.
 */
package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

public interface AuditRule extends AnalysisItem
{
	public static final int                   HIGH_SEVERITY    = 2;
	public static final int                   MEDIUM_SEVERITY  = 1;
	public static final int                   LOW_SEVERITY     = 0;
	/**
	 * Indexed by the severity constants: LOW_SEVERITY 0 gives "Low", MEDIUM_SEVERITY 1 gives
	 * "Medium" and HIGH_SEVERITY 2 gives "High". Index 3 holds "Unknown".
	 */
	public static final String[]              SEVERITY_LABELS  = { "Low", "Medium", "High", "Unknown" };


	/**
	 * Produces a copy of the rule that belongs to the given container set.
	 */
	public AuditRule                          cloneAuditRule(AnalysisItemSet container)     throws InstantiationException, IllegalAccessException;


	/* getters & setters */
	
	public int                                getSeverity();
	/**
	 * getDefaultSeverity gives the value that setSeverity overrides, so both must use the severity
	 * constants above.
	 */
	public int                                getDefaultSeverity();
	public void                               setSeverity(int severity);
	
	public String                             getNotes();
	public void                               setNotes(String notes);
	
	/** Indicates whether or not the quickfix will be enabled for the rule. */
	public boolean                            getCanBeAutoResolved();

	/** Indicates global enablement status of quickfix. */
	public boolean                            getAutoResolutionEnabled();

	/** Enables or disables quickfix. */
	public void                               setAutoResolutionEnabled(boolean enable);
	
	public boolean                            getIsSecurityRelated();
	
	/* API for violation descriptors (map) */
	
	
	public AuditViolationDescriptor           getViolationDescriptor(String id);
	/**
	 * Returns the auto-resolution identifier tied to the given violation.
	 * setAutoResolutionIdentifier fills this mapping by check id.
	 */
	public String                             getAutoResolutionIdentifier(AuditViolationDescriptor violation);
	
	public void                               setAutoResolutionIdentifier(String checkId, String resId);
}
