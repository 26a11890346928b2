package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.util.ViolationCount;

/**
 * This class allows a LineGraph to display an Audit Series split into several
 * summary line by severity. This is the standard, non-overridden 
 * implementation
 */
public class TotalViolationsLineGraphData extends AuditSeriesLineGraphData
{
    /**
     * Constructor for TotalViolationsLineGraphData.
     * 
     * @param series
     */
    public TotalViolationsLineGraphData(AuditSeries series)
    {
        super(series);
    }

    /**
     * Get the violation counts for this series.
     * 
     * @param series
     */
    protected ViolationCount[] getViolationCounts(AuditSeries series)
    {
        // Raw severity counts with no deltas or shift, so getXAxis stays NaN.
        return series.getViolationCountsBySeverity(true);
    }
    
}
