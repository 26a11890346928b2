package com.lanrivia.assist.eclipse.analysis.ui.audit.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

//////////////////////////////////////////////////////////////////////////////
/**
 * This class provides data to the series line graph implementation of the audit series graph.
 * 
 * @see com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount
 */
public class ResourceData extends AuditSeriesLineGraphData
{
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates a new ResourceData.
 * 
 * @param auditSeries 
 *          The audit series whose violation counts are graphed.
 */
	public ResourceData (AuditSeries auditSeries) {
		super(auditSeries);
	}
	
	/**
	 * Supplies the counts the base line-graph data plots. This subclass groups violations by
	 * resource, where RuleData groups them by rule.
	 */
	protected ViolationCount[] getViolationCounts (AuditSeries auditSeries) {
		return auditSeries.getViolationCountsByResource();
	}

}
