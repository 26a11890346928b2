package com.lanrivia.assist.eclipse.analysis.ui.audit.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.series.model.AuditSeriesLineGraphData;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

//////////////////////////////////////////////////////////////////////////////
/**
 * This class provides data, counted by rule, to the line graph implementation
 * of the audit series graph.
 */
public class RuleData extends AuditSeriesLineGraphData
{
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates a new RuleData.
 * 
 * @param auditSeries 
 *            The audit series whose violation counts are graphed.
 */
	public RuleData (AuditSeries auditSeries) {
		super(auditSeries);
	}
	
	/**
	 * Supplies the counts the base line-graph data plots. This subclass groups violations by rule,
	 * where ResourceData groups them by resource.
	 */
	protected ViolationCount[] getViolationCounts (AuditSeries auditSeries) {
		return auditSeries.getViolationCountsByRule();
	}

}
