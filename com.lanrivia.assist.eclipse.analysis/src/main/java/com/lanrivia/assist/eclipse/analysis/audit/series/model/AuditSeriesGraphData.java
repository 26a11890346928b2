package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;

/**
 * This abstract class contains shared code for the implementation of SWT
 * Graph data.
 *
 */
public abstract class AuditSeriesGraphData
{
    /**
     * Shared scaling state and helpers for series graphs. The fields are private, so subclasses
     * see only the accessors shown here.
     */
    private AuditSeries series;

    // Data Scaling
    private int maxViolations;
    private int reportedMaximum;
    private int valueIncrement;

    /**
     * Constructor for AuditSeriesGraphData.
     *
     * @param series
     */
    public AuditSeriesGraphData(AuditSeries series)
    {
        this.series = series;
    }

    /**
     * Returns the auditSeries.
     * @return AuditSeries
     */
    public AuditSeries getAuditSeries()
    {
        return series;
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#getGraphTitle()
     */
    public String getGraphTitle()
    {
        return series.getName();
    }

    /**
     * @see com.lanrivia.swt.graph.data.GraphData#scaleValuesToCount(int)
     */
    public void scaleValuesToCount(int desiredDependentValueCount)
    {
        // N labels span N-1 intervals. One interval means the step equals the whole range.
        int bucketCount = Math.max(desiredDependentValueCount - 1, 1);
        if (bucketCount == 1) {
            valueIncrement = maxViolations;
            reportedMaximum = maxViolations;
            return;
        }

        // Plain division rounds down here: 23 violations over 4 buckets gives 5, so the step is 5.
        int bucketSize = maxViolations / bucketCount;
        if (bucketSize <= 1) {
            valueIncrement = 1;
        } else if (bucketSize <= 2) {
            valueIncrement = 2;
        } else if (bucketSize <= 5) {
            valueIncrement = 5;
        }
        else {
            valueIncrement = ceiling(bucketSize, 10);
        }

        // The axis is rounded up to whole steps. For 23 with a step of 5, the axis ends at 25.
        reportedMaximum = ceiling(maxViolations, valueIncrement);
    }

    /**
     * Calculate the smallest multiple of *base* that is not less than
     * *value*. If *value* is an exact multiple of *base*, return value.
     * 
     * @param value the value to round
     * @param base the multiple to round to
     * @return the ceiling
     */
    protected int ceiling(int value, int base)
    {
        // The base must be non-zero. For example, ceiling(23, 5) is 25.
        if (value % base == 0) {
            return value;
        } else {
            return (value / base + 1) * base;
        }
    }
}
