package com.lanrivia.assist.eclipse.analysis.audit.series.model;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.swt.graph.data.CircleGraphData;

import java.text.DateFormat;

/**
 * This class is used to visualize the details of a particular result set. It
 * contains a circle denoting the total number of violations, normalized across
 * the series from which it was taken. Each circle contains three colored arcs
 * indicating the percentage of total violations that come from each severity.
 */
public class TotalViolationsCircleGraphData implements CircleGraphData {
    private AuditViolationSet resultSet;
    private int totalViolations;
    /**
     * Supplied by the caller. It scales this set's circle against the other sets of its series.
     */
    private int maxViolations;

    public TotalViolationsCircleGraphData(AuditViolationSet resultSet, int maxViolations) {
        this.resultSet = resultSet;
        this.totalViolations = resultSet.getViolationCount();
        this.maxViolations = maxViolations;
    }

    /**
     * @see com.lanrivia.swt.graph.data.CircleGraphData#getGraphTitle()
     */
    public String getGraphTitle() {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return format.format(this.resultSet.getStartTime().getTime());
    }

    /**
     * @see com.lanrivia.swt.graph.data.CircleGraphData#getWedgeLabels()
     */
    public String[] getWedgeLabels() {
        // High to low, severity indices 2, 1, 0. This order must match getWedgeValues.
        return new String[] { 
            AuditRule.SEVERITY_LABELS[AuditRule.HIGH_SEVERITY],
            AuditRule.SEVERITY_LABELS[AuditRule.MEDIUM_SEVERITY],
            AuditRule.SEVERITY_LABELS[AuditRule.LOW_SEVERITY],
         };
    }

    /**
     * @see com.lanrivia.swt.graph.data.CircleGraphData#getWedgeValues()
     */
    public double[] getWedgeValues() {
        int high = resultSet.getViolationCount(AuditRule.HIGH_SEVERITY);
        int medium = resultSet.getViolationCount(AuditRule.MEDIUM_SEVERITY);
        int low = resultSet.getViolationCount(AuditRule.LOW_SEVERITY);
        // Each wedge is that severity's share of the total. With zero violations, double division
        // makes every share NaN.
        return new double[] {
            (double)high / this.totalViolations,
            (double)medium / this.totalViolations,
            (double)low / this.totalViolations,
         };
    }

    /**
     * @see com.lanrivia.swt.graph.data.CircleGraphData#getCirclePercentage()
     */
    public double getCirclePercentage() {
        // For example, 40 violations against a series maximum of 80 draws a half-size circle.
        return (double)this.totalViolations / this.maxViolations;
    }

}
